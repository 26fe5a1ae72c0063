package com.evravan.customprocessor.ge;

import static org.junit.Assert.assertTrue;

import com.evravan.appplatform.contract.CustomProcessorContract;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;

public class GECustomProcessorTest {

	private final CustomProcessorContract processor = new GECustomProcessor();

	/** Each table is written as rows split by ';', each row's cells split by '|'. */
	private static JSONObject document(String... tables) {
		JSONArray tableArray = new JSONArray();
		for (String table : tables) {
			JSONArray data = new JSONArray();
			for (String row : table.isEmpty() ? new String[0] : table.split(";", -1)) {
				JSONArray cells = new JSONArray();
				for (String text : row.split("\\|", -1)) {
					cells.put(new JSONObject().put("text", text));
				}
				data.put(cells);
			}
			tableArray.put(new JSONObject().put("data", data));
		}
		return new JSONObject().put("table", tableArray);
	}

	private void assertResult(String expected, JSONObject document) throws Exception {
		Object result = processor.process(document);
		assertTrue(String.valueOf(result), new JSONArray(expected).similar(result));
	}

	@Test
	public void turnsEachTableIntoHeadingAndDataRows() throws Exception {
		assertResult("[{'0':[{'1':'Part','2':'Qty'},{'1':'Bolt','2':'4'},{'1':'Nut','2':'10'}]},"
				+ "{'1':[{'1':'Name','2':'City'},{'1':'Ann','2':'Oslo'}]}]",
				document("Part|Qty;Bolt|4;Nut|10", "Name|City;Ann|Oslo"));
		// cell text is kept as it is, quotes, backslashes and line breaks included
		assertResult("[{'0':[{'1':'Size \"in\"'},{'1':'a\\\\b\\nc'}]}]", document("Size \"in\";a\\b\nc"));
	}

	@Test
	public void mergesHeadingRowsWithSpacesUntilDataStarts() throws Exception {
		// a row with a blank cell is merged; once data starts, a row with blanks stays data
		assertResult("[{'0':[{'1':'Part ','2':' Qty'},{'1':'Bolt','2':'4'},{'1':'Nut','2':''}]}]",
				document("Part|;|Qty;Bolt|4;Nut|"));
		// a full row is merged too while a heading is still blank
		assertResult("[{'0':[{'1':' Part','2':'Qty Unit'},{'1':'Bolt','2':'4'}]}]",
				document("|Qty;Part|Unit;Bolt|4"));
	}

	@Test
	public void columnBlankInEveryRowDoesNotMakeARowAHeading() throws Exception {
		assertResult("[{'0':[{'1':'Name','2':'','3':'Age'},{'1':'Ann','2':'','3':'30'}]}]",
				document("Name||Age;Ann||30"));
	}

	@Test
	public void tableOfHeadingRowsOnlyYieldsItsMergedHeading() throws Exception {
		assertResult("[{'0':[{'1':'Part ','2':' Qty'}]}]", document("Part|;|Qty"));
		// unless a heading stays blank in a column that has text (here only spaces)
		assertResult("[]", document("Part| ;| "));
	}

	@Test
	public void singleRowAndEmptyTablesAreDroppedAndUseNoIndex() throws Exception {
		assertResult("[{'0':[{'1':'Name'},{'1':'Ann'}]}]", document("Part|Qty", "", "Name;Ann"));
	}

	@Test
	public void objectWithoutTableYieldsAnEmptyArray() throws Exception {
		assertResult("[]", new JSONObject());
	}

	@Test(expected = JSONException.class)
	public void tableWithoutDataThrowsToTheCaller() throws Exception {
		processor.process(new JSONObject("{'table':[{'rows':[]}]}"));
	}
}
