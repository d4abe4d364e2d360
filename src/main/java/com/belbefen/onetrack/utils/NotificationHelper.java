/*
 * Builds the XML request bodies for a notification search service by plain string concatenation:
 * listing open searches, cancelling one by request id, and commissioning a new search from a
 * NotificationSettings object. Every body is wrapped in RequestData and starts with the same
 * Commissioner block, which carries the shared static udid. That means udid has to be set before
 * any pattern is built, or the Id element goes out empty. The commission body nests three optional
 * rule fragments (flags, intervals and a timestamp), each of which returns an empty string when
 * its settings select nothing. Values are inserted without escaping, so callers must pass text
 * that is already valid inside XML; only the user remark is wrapped in CDATA.
 */
package com.belbefen.onetrack.utils;

import com.belbefen.onetrack.domains.NotificationSettings;

public class NotificationHelper {
	/**
	 * Device identifier placed in every Commissioner Id element; it starts empty and is read fresh
	 * on each call.
	 */
	public static String udid = "";
	
	public static String listOpenSearchesPattern()
	{
		return "<RequestData>"+xmlComissionerString()+"</RequestData>";
	}
	
	public static String cancelSearchPattern(String rid)
	{
		// rid is inserted verbatim, so rid "42" yields <RequestId>42</RequestId> right after the
		// Commissioner block.
		return "<RequestData>"+xmlComissionerString()+"<RequestId>"+rid+"</RequestId></RequestData>";
	}
	
	public static String commissionSearchPattern(NotificationSettings notificationSettings)
	{
		// The same main search key value fills both the shipment key and the package key. The
		// Rules block concatenates the three rule fragments in the fixed order flags, intervals,
		// timestamps, and an empty fragment simply disappears. CommissionerRequestId and APNsToken
		// are always sent empty, and APNsType is always production.
		return "<RequestData>"+xmlComissionerString()+
			     "<Search>"+
			     "<DataSourceCode>"+notificationSettings.getDataSourceCode()+"</DataSourceCode>"+
			     "<MainSearchKey ResultType=\"Shipment\" Type=\"ShipmentRefShipper\" Value=\""+
			     notificationSettings.getMainSearchKey()+"\"/>"+
		         "<SubSearchKey ResultType=\"Package\" Type=\"PackageRefCarrier\" Value=\""+notificationSettings.getMainSearchKey()+"\"/>"+
		         "</Search>"+
		         "<Settings>"+
		         "<CommissionerRequestId></CommissionerRequestId>"+
		         "<Language>"+notificationSettings.getLang()+"</Language>"+
		         "<UserRemark><![CDATA["+notificationSettings.getUserRemark()+"]]></UserRemark>"+
		         "<Export><Recipient><Email>"+notificationSettings.getEmail()+"</Email>"+
		         "<APNsToken></APNsToken>"+
		         "<APNsType>production</APNsType></Recipient>"+
		         "<Rules>"+flagsXML(notificationSettings)+
		         intervalsXML(notificationSettings)+
		         timeStampXML(notificationSettings)+
		         "</Rules>"+
		         "</Export>"+
		         "</Settings>"+
		         "</RequestData>";
	}
	
	/**
	 * Shared by all three patterns; the Type is fixed to Android and the Qualifier is a fixed
	 * string.
	 */
	private static String xmlComissionerString()
	{
		return "<Commissioner><Type>Android</Type>"+
				"<Id>"+udid+"</Id>"+
				"<Qualifier>EURO-LOG One Track</Qualifier></Commissioner>";
	}
	
	/**
	 * Maps the four boolean settings to a single Flags element that lists only the true ones, each
	 * with value "1". Attributes follow the fixed order OnDeliveredOK, OnOutForDelivery,
	 * OnLastTransportStatusChange, OnFinalNotDeliveredOK. The chain spells out all fifteen
	 * non-empty combinations, so when all four are false no element is written. Example: delivered
	 * and final-not-delivered true, the others false, gives <Flags OnDeliveredOK="1"
	 * OnFinalNotDeliveredOK="1"/>. Adding a fifth flag would mean rewriting every branch.
	 */
	private static String flagsXML(NotificationSettings notificationSettings)
	{
		if (!notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (!notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnLastTransportStatusChange=\"1\"/>";
		else
		if (!notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (!notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnOutForDelivery=\"1\"/>";
		else
		if (!notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnOutForDelivery=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (!notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\"/>";
		else
		if (!notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnLastTransportStatusChange=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && !notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && !notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && !notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\"/>";
		else
		if (notificationSettings.isOnDeliveredOK() && notificationSettings.isOnOutForDelivery() && notificationSettings.isOnLastTransportStatusChange() && notificationSettings.isOnFinalNotDeliveredOK())
			return "<Flags OnDeliveredOK=\"1\" OnOutForDelivery=\"1\" OnLastTransportStatusChange=\"1\" OnFinalNotDeliveredOK=\"1\"/>";
		else
			return "";
	}
	
	
	/**
	 * A value of -1 marks an interval as unset. If both are set, one element carries both
	 * attributes; if only one is set, only that attribute is written. Example: 30 and -1 yields
	 * <Intervals OnNoTransportStatusChangeMinutes="30"/>. Both -1 returns an empty string, and so
	 * does any pair where a value is below -1, because no branch matches it.
	 */
	private static String intervalsXML(NotificationSettings notificationSettings)
	{
		int OnNoTransportStatusChangeMinutes = notificationSettings.getOnNoTransportStatusChangeMinutes();
		int OnNotDeliveredOKMinutes = notificationSettings.getOnNotDeliveredOKMinutes();
		StringBuilder sb = new StringBuilder();
		String res="";
			
		if ((OnNoTransportStatusChangeMinutes>-1 && OnNotDeliveredOKMinutes>-1))
		{
			sb.append("<Intervals OnNoTransportStatusChangeMinutes=\"");
			sb.append(OnNoTransportStatusChangeMinutes);
			sb.append("\" OnNotDeliveredOKMinutes=\"");
			sb.append(OnNotDeliveredOKMinutes);
			sb.append("\"/>");
			res = sb.toString();
		}
		else
				if (OnNoTransportStatusChangeMinutes>-1 && OnNotDeliveredOKMinutes==-1)
				{
				sb.append("<Intervals OnNoTransportStatusChangeMinutes=\"");
				sb.append(OnNoTransportStatusChangeMinutes);
				sb.append("\"/>");
				res = sb.toString();
				}
					else
						if (OnNoTransportStatusChangeMinutes==-1 && OnNotDeliveredOKMinutes>-1)
						{
							sb.append("<Intervals OnNotDeliveredOKMinutes=\"");
							sb.append(OnNotDeliveredOKMinutes);
							sb.append("\"/>");
							res = sb.toString();
						}
		return res;
	}
	
	/**
	 * The attribute carries the stored deadline in the service's time format; without a deadline
	 * no element is written.
	 */
	private static String timeStampXML(NotificationSettings notificationSettings)
	{
		if (notificationSettings.getOnNotOutForDeliveryAt()!=null)
			return "<TimeStamps OnNotOutForDeliveryAt=\""+DateHelper.dateForNotifications(notificationSettings.getOnNotOutForDeliveryAt())+"\"/>";
		else
			return "";
	}
}
