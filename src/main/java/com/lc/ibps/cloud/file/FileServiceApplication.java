/*
 * Starts the file service as a Spring Boot application that scans every package under com.lc.ibps,
 * so beans from this service and the platform libraries are all registered.
 */
package com.lc.ibps.cloud.file;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;

@SpringBootApplication(scanBasePackages = "com.lc.ibps")
public class FileServiceApplication {
	public static void main(String[] args) {
		SpringApplication.run(FileServiceApplication.class, args);
	}
}
