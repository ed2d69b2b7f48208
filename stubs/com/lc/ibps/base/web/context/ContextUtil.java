// Stand-in for the platform's sign-in service, which is not rebuilt: the current user comes from the
// request headers X-User-Id, X-User-Account and X-User-Name; the account admin is super.
package com.lc.ibps.base.web.context;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class ContextUtil {
	public static User getCurrentUser() {
		HttpServletRequest request = ((ServletRequestAttributes) RequestContextHolder.currentRequestAttributes()).getRequest();
		return new User(request.getHeader("X-User-Id"), request.getHeader("X-User-Account"), request.getHeader("X-User-Name"));
	}

	public static String getCurrentUserId() { return getCurrentUser().getUserId(); }

	public static boolean isSuper() { return "admin".equals(getCurrentUser().getAccount()); }

	public static class User {
		private final String userId;
		private final String account;
		private final String fullname;

		User(String userId, String account, String fullname) {
			this.userId = userId;
			this.account = account;
			this.fullname = fullname;
		}

		public String getUserId() { return userId; }
		public String getAccount() { return account; }
		public String getFullname() { return fullname; }
	}
}
