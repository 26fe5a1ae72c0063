/*
 * Turns tables of cell rows into lists of column-keyed rows, merging leading header rows into one
 * heading row. For each entry of the input's "table" array, getAllEmptyCells first marks the
 * columns that are blank in every row. The first row seeds a map of column number to heading.
 * Later rows keep being appended to that map while validateHeading or validateHeadingMap reports a
 * blank in a column that has data elsewhere. The first row that passes both checks emits the
 * merged heading, and every row from then on is emitted as data.
 */
package com.evravan.customprocessor.ge;

import com.evravan.appplatform.contract.CustomProcessorContract;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public final class GECustomProcessor implements CustomProcessorContract {

	@Override
	public Object process(Object tableObject) throws Exception {
		JSONObject table;
		JSONArray tableArray = null;
		JsonParser parser;
		JsonElement dataElement;
		JsonArray jsonArray;
		JSONArray rowArrays = new JSONArray();
		JSONObject rowJson = null;
		JsonElement rowElement;
		JsonElement colElement;
		JsonObject object;
		int tableCount = 0;
		String colStr;
		String colHeadingStr;
		String oldColHeadingStr;
		boolean headingFoundFlag;
		boolean rowFoundFlag;
		boolean returnFlag;
		HashSet<String> emptyCell;
		Map<String, String> headingMap = null;
		JSONArray revisedTableArray = new JSONArray();

		try {
			JSONObject jsonObject = (JSONObject) tableObject;
			// Without a "table" key the method returns an empty array.
			if (jsonObject.has("table")) {
				tableArray = jsonObject.getJSONArray("table");
				for (int i = 0; i < tableArray.length(); i++) {
					// Each table gets fresh flags, counters and rows, so no merge state carries
					// over between tables.
					table = new JSONObject(tableArray.get(i).toString());
					parser = new JsonParser();
					headingFoundFlag = false;
					rowFoundFlag = false;
					emptyCell = null; // column numbers that are empty in every row
					rowArrays = new JSONArray();
					int rowCount = 1;
					int colCount = 1;
					if (table.getJSONArray("data").length() > 0) {
						dataElement = parser.parse(table.getJSONArray("data").toString());
						jsonArray = dataElement.getAsJsonArray();
						emptyCell = new HashSet<String>();
						// This must run before the row loop, because both heading checks read the
						// set it fills.
						getAllEmptyCells(jsonArray, emptyCell);
						headingMap = new HashMap<>();
						Iterator<JsonElement> itr = jsonArray.iterator();
						while (itr.hasNext()) {
							rowElement = itr.next();
							// Column numbers start at 1 and are stored as strings, matching the
							// keys used by emptyCell and in the output rows.
							if (rowCount == 1) {
								colCount = 1;
								for (Iterator<JsonElement> itr2 = rowElement.getAsJsonArray().iterator(); itr2
										.hasNext();) {
									colElement = itr2.next();
									object = colElement.getAsJsonObject();
									colStr = cellText(object);
									headingMap.put(String.valueOf(colCount), colStr);
									colCount++;
								}
							} else if (!rowFoundFlag && (!validateHeading(rowElement.getAsJsonArray(), emptyCell)
									|| !validateHeadingMap(headingMap, emptyCell))) {
								colCount = 1;
								for (Iterator<JsonElement> itr2 = rowElement.getAsJsonArray().iterator(); itr2
										.hasNext();) {
									colElement = itr2.next();
									object = colElement.getAsJsonObject();
									colStr = cellText(object);
									oldColHeadingStr = headingMap.get(String.valueOf(colCount)) != null
											? headingMap.get(String.valueOf(colCount))
											: "";
									// Heading parts are joined with a space. For example, rows
									// ["Name",""], ["","Age"] and ["Bob","5"] give the heading
									// "Name " and " Age". The third row is then data.
									colHeadingStr = oldColHeadingStr + " " + colStr;
									headingMap.put(String.valueOf(colCount), colHeadingStr);
									colCount++;
								}
								headingFoundFlag = true;
							} else {
								colCount = 1;
								// The merged heading is written only once, just before the first
								// data row.
								if (!rowFoundFlag) {

									rowJson = new JSONObject();
									for (int count = 1; count <= headingMap.size(); count++) {
										colStr = headingMap.get(String.valueOf(count));
										rowJson.put(String.valueOf(colCount), colStr);
										colCount++;
									}
									rowArrays.put(rowJson);
								}
								rowJson = new JSONObject();
								colCount = 1;
								for (Iterator<JsonElement> itr2 = rowElement.getAsJsonArray().iterator(); itr2
										.hasNext();) {
									colElement = itr2.next();
									object = colElement.getAsJsonObject();
									colStr = cellText(object);
									rowJson.put(String.valueOf(colCount), colStr);
									colCount++;
								}
								rowArrays.put(rowJson);
								rowFoundFlag = true;
							}
							rowCount++;
						}
						// headingFoundFlag is false for a table with only one row, so such a table
						// yields no rows and is dropped.
						if (!rowFoundFlag && headingFoundFlag) {
							returnFlag = validateHeadingMap(headingMap, emptyCell);
							// A heading made only of merged rows is kept only when its blanks all
							// fall in columns that are empty everywhere.
							if (returnFlag && rowArrays.length() == 0) {
								rowJson = new JSONObject();
								colCount = 1;
								for (int count = 1; count <= headingMap.size(); count++) {
									colStr = headingMap.get(String.valueOf(count));
									rowJson.put(String.valueOf(colCount), colStr);
									colCount++;
								}
								rowArrays.put(rowJson);
							}
						}
					}
					if (rowArrays != null && rowArrays.length() > 0) {
						JSONObject revisedTable = new JSONObject();
						// tableCount grows only for tables that produced rows, so output keys run
						// "0", "1" and so on without gaps.
						revisedTable.put(String.valueOf(tableCount++), rowArrays);
						revisedTableArray.put(revisedTable);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return revisedTableArray;
	}

	/**
	 * Adds to emptyCell each column number that has no non-blank text in any row. Columns are
	 * checked up to the first row's width. A shorter row has no cell at that position, so it
	 * counts as blank there.
	 */
	private void getAllEmptyCells(JsonArray jsonArray, HashSet<String> emptyCell) throws Exception {
		JsonElement firstRowElement;
		JsonElement rowElement;
		JsonElement colElement;
		JsonObject object;

		int firstRowTotalCols;
		int checkedCol;
		int colCount;
		boolean allRowEmpty;
		String colStr;

		try {
			// The caller passes only non-empty data, so row 0 exists here.
			firstRowElement = jsonArray.get(0);
			firstRowTotalCols = firstRowElement.getAsJsonArray().size();
			checkedCol = 1;
			// iterate through every column of 1st row
			while (checkedCol <= firstRowTotalCols) {
				allRowEmpty = true;
				// if that particular column in all rows is empty, add the column to emptyCell
				// HashSet
				for (Iterator<JsonElement> itr = jsonArray.iterator(); itr.hasNext();) {
					rowElement = itr.next();
					colCount = 1;
					for (Iterator<JsonElement> itr2 = rowElement.getAsJsonArray().iterator(); itr2.hasNext();) {
						colElement = itr2.next();
						object = colElement.getAsJsonObject();
						colStr = cellText(object);
						if (colCount == checkedCol && !"".equals(colStr)) {
							allRowEmpty = false;
						}
						colCount++;
					}
				}
				if (allRowEmpty) {
					emptyCell.add(String.valueOf(checkedCol));
				}
				checkedCol++;
			}
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * Returns false when the row has a blank cell in a column that holds text in some other row.
	 * Blanks in all-empty columns are tolerated.
	 */
	private boolean validateHeading(JsonArray rowElement, HashSet<String> emptyCell) {
		boolean returnFlag = true;
		JsonElement colElement;
		JsonObject object;
		int colCount = 1;
		String colStr;
		for (Iterator<JsonElement> itr2 = rowElement.iterator(); itr2.hasNext();) {
			colElement = itr2.next();
			object = colElement.getAsJsonObject();
			colStr = cellText(object);
			if ("".equals(colStr))
				if (emptyCell != null)
					if (!emptyCell.contains(String.valueOf(colCount)))
						returnFlag = false;
			colCount++;
		}
		return returnFlag;
	}

	/**
	 * Applies the same rule to the accumulated headings. It trims each heading, since merging can
	 * leave only spaces, for example " " from two blank cells.
	 */
	private boolean validateHeadingMap(Map<String, String> headingMap, HashSet<String> emptyCell) {
		boolean returnFlag = true;
		// This relies on the map keys running contiguously from "1" to its size, which holds
		// because columns are numbered in sequence.
		for (int count = 1; count <= headingMap.size();) {
			if ("".equals(headingMap.get(String.valueOf(count)).trim())) {
				if (emptyCell != null) {
					if (!emptyCell.contains(String.valueOf(count)))
						returnFlag = false;
				}
			}
			count++;
		}
		return returnFlag;
	}

	/**
	 * A cell's text as it reads: a JSON string or number as its plain text, anything else (null, an
	 * object) as its JSON form with quotes dropped.
	 */
	private static String cellText(JsonObject cell) {
		JsonElement text = cell.get("text");
		return text.isJsonPrimitive() ? text.getAsString() : text.toString().replaceAll("\"", "");
	}

}
