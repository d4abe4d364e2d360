/*
 * Checks how XMLDataService turns literal service answers into the app's objects. The cases are a
 * found shipment, an unknown reference, malformed answers and a list of open searches. Every case
 * feeds an XML string straight to a static parse method, so no network is involved.
 */
package com.belbefen.onetrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.belbefen.onetrack.domains.AgentWebServiceResponse;
import com.belbefen.onetrack.domains.ShipmentObject;
import com.belbefen.onetrack.enums.ShipmentState;
import com.belbefen.onetrack.services.XMLDataService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The service's answers as the app reads them. */
@RunWith(RobolectricTestRunner.class)
public class XMLDataServiceTest {

	@Test
	public void foundAnswerGivesShipmentWithStatesNewestFirst() throws Exception {
		// The answer lists the delivered state before the initial one, and the assertions expect
		// that order to be kept in getStates().
		ShipmentObject so = XMLDataService.parseSingleSearchResult("<ResponseData><Shipment Found=\"true\" Final=\"true\">"
				+ "<DataSourceCode>SK</DataSourceCode><AgentName>Südkurier</AgentName><PackageType>Express</PackageType>"
				+ "<Consignee>A. Schmidt</Consignee><TransportTime>1 Tag</TransportTime>"
				+ "<State Type=\"DeliveredState\" Time=\"2026-12-13T11:05:00\" Location=\"DE - München\" Map=\"true\">zugestellt</State>"
				+ "<State Type=\"InitialState\" Time=\"2026-12-12T16:15:00\" Location=\"DE - Stuttgart\" Map=\"false\">übergeben</State>"
				+ "</Shipment></ResponseData>", "SK1");
		assertEquals("SK1", so.getRefValue());
		assertEquals("SK", so.getAgent());
		assertEquals("Südkurier", so.getAgentName());
		assertTrue(so.isFound());
		// A found, final shipment is expected to give phase 0; the not-found case below expects
		// phase 2.
		assertEquals(0, so.getPhase());
		assertEquals(ShipmentState.DeliveredState, so.getShipmentState());
		assertEquals("zugestellt", so.getState());
		// The Time of the first State is reformatted: 2026-12-13T11:05:00 becomes 13.12.2026
		// 11:05.
		assertEquals("13.12.2026 11:05", so.getShipmentDate());
		assertEquals("DE - Stuttgart", so.getStates().get(1).getLocation());
		assertTrue(so.getStates().get(0).isDisplayOnMap());
		assertFalse(so.getStates().get(1).isDisplayOnMap());
	}

	@Test
	public void unknownReferenceGivesShipmentNotFound() throws Exception {
		// A self-closing Shipment with Found="false" must still parse, giving no state text.
		ShipmentObject so = XMLDataService.parseSingleSearchResult("<ResponseData><Shipment Found=\"false\"/></ResponseData>", "X12345");
		assertFalse(so.isFound());
		assertNull(so.getState());
		assertEquals(2, so.getPhase());
		assertEquals(ShipmentState.NotFoundState, so.getShipmentState());
	}

	@Test
	public void malformedAnswersThrow() {
		// The three answers are an unclosed document, a ResponseData without a Shipment element,
		// and a State whose Type is Lost, which the test expects to be rejected.
		String[] answers = {"<ResponseData><Shipment Found=\"true\">", "<ResponseData/>",
				"<ResponseData><Shipment Found=\"true\"><State Type=\"Lost\" Time=\"2026-12-13T11:05:00\">x</State></Shipment></ResponseData>"};
		for (String answer : answers) {
			try {
				XMLDataService.parseSingleSearchResult(answer, "X12345");
				// fail throws an AssertionError, which is an Error and not an Exception, so the
				// catch below does not swallow it and an answer that parses fails the test.
				fail(answer);
			} catch (Exception expected) {
			}
		}
	}

	@Test
	public void requestIdOnlyWhenTheRefHasAnOpenSearch() throws Exception {
		String answer = "<ResponseData><OpenSearches Count=\"2\" Max=\"10\"><OpenSearch RequestId=\"R7\" MainSearchKey=\"A12345\"/>"
				+ "<OpenSearch RequestId=\"R9\" MainSearchKey=\"B12345\"/></OpenSearches></ResponseData>";
		// The request id is picked by matching MainSearchKey against the reference, so B12345
		// gives R9 and not the first entry, R7.
		AgentWebServiceResponse awr = XMLDataService.getRequestId(answer, "B12345");
		assertEquals("R9", awr.getMap().get("B12345"));
		// The counter text is built from Count and Max: 2 and 10 give " (2 von 10)".
		assertEquals(" (2 von 10)", awr.getTextLeft());
		// A reference with no open search gives null rather than an empty response.
		assertNull(XMLDataService.getRequestId(answer, "C12345"));
	}
}
