/*
 * Streams the XML with the Android pull parser and turns each Param start tag into a ParamInfo,
 * ignoring all other elements; the list keeps document order.
 */
package com.dranefen.doctor.android.labcheck;

import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 用 Pull 方式解析 assets/UIConfigManager.xml:
 * 
 * <pre>
 * &lt;Param ID="..." OwnerTable="T_BLOODRT" FieldName="WBC" FieldType="0" Display="白细胞" Unit="10^9/L" Min="4" Max="10" /&gt;
 * </pre>
 * 
 * Min / Max 缺省表示该端没有限制.
 */
public class PullParamInfoParser implements ParamInfoParser {

	@Override
	public List<ParamInfo> parse(InputStream is) throws Exception {
		List<ParamInfo> params = new ArrayList<ParamInfo>();
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");
		int eventType = parser.getEventType();
		while (eventType != XmlPullParser.END_DOCUMENT) {
			if (eventType == XmlPullParser.START_TAG && parser.getName().equals("Param")) {
				ParamInfo param = new ParamInfo();
				param.setID(parser.getAttributeValue(null, "ID"));
				param.setOwnerTable(parser.getAttributeValue(null, "OwnerTable"));
				param.setFieldName(parser.getAttributeValue(null, "FieldName"));
				// FieldType is required: a missing or non-integer value makes parseInt throw out
				// of parse, and no list is returned.
				param.setFieldType(Integer.parseInt(parser.getAttributeValue(null, "FieldType")));
				param.setDisplay(parser.getAttributeValue(null, "Display"));
				param.setUnit(parser.getAttributeValue(null, "Unit"));
				String min = parser.getAttributeValue(null, "Min");
				String max = parser.getAttributeValue(null, "Max");
				// A missing bound becomes null (no limit on that side); a present but non-numeric
				// bound throws NumberFormatException.
				param.getRangeValue().setMin(min == null ? null : Double.valueOf(min));
				param.getRangeValue().setMax(max == null ? null : Double.valueOf(max));
				params.add(param);
			}
			// Advances one event at a time; the loop ends at END_DOCUMENT.
			eventType = parser.next();
		}
		is.close();
		return params;
	}
}
