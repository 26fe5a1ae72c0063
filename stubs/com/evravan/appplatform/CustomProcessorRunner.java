/*
 * Stand-in for the host application platform, which is not published. It does the host's part
 * and no more: loads a custom processor by class name, hands it the tables held in a JSON file
 * ({"table": [...]}) and prints what it returns.
 */
package com.evravan.appplatform;

import com.evravan.appplatform.contract.CustomProcessorContract;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

public final class CustomProcessorRunner {

	public static void main(String[] args) throws Exception {
		CustomProcessorContract processor = (CustomProcessorContract) Class.forName(args[0])
				.getDeclaredConstructor().newInstance();
		JSONObject tables = new JSONObject(
				new String(Files.readAllBytes(Paths.get(args[1])), StandardCharsets.UTF_8));
		System.out.println(processor.process(tables));
	}
}
