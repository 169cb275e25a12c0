/*
 * Parses a config XML stream with SAX and copies each recognised element's trimmed text into the
 * matching static setter on Configs, chosen by element name. Unknown elements are ignored. Text is
 * gathered between tags and cleared at every tag, so only leaf elements carry a real value. The
 * stream is closed whether parsing succeeds or fails, and a parser setup failure is rethrown as a
 * SAXException.
 */
package com.prirotor.hunter.update.util;

import com.prirotor.hunter.update.Configs;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 用SAX解析 configs.xml / MoreConfigs.xml，每个元素名即 Configs 中的配置项
 */
public class AndroidSaxXml {

	public static void readXML(InputStream inputStream) throws SAXException, IOException {
		try {
			SAXParserFactory.newInstance().newSAXParser().parse(inputStream, new ConfigsHandler());
		} catch (ParserConfigurationException e) {
			throw new SAXException(e);
		} finally {
			// The stream is closed here on success, on a SAX or IO error, and on a runtime
			// exception from a setter or parseInt.
			inputStream.close();
		}
	}

	static class ConfigsHandler extends DefaultHandler {
		/**
		 * This is cleared at each start tag and each end tag, so a parent's end tag sees only the
		 * whitespace after its last child, which trims to "".
		 */
		private StringBuilder text = new StringBuilder();

		@Override
		public void startElement(String uri, String localName, String qName, org.xml.sax.Attributes attributes) {
			text.setLength(0);
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may split one element's text across several calls, so each chunk is appended
			// rather than assigned.
			text.append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			String value = text.toString().trim();
			text.setLength(0);
			if ("sdkid".equals(qName)) {
				// An empty or non-numeric value makes Integer.parseInt throw an unchecked
				// NumberFormatException, which ends parsing and leaves readXML.
				Configs.setSdkid(Integer.parseInt(value));
			} else if ("releaseVersion".equals(qName)) {
				Configs.setReleaseVersion(Integer.parseInt(value));
			} else if ("channelid".equals(qName)) {
				Configs.setChannelid(value);
			} else if ("gameid".equals(qName)) {
				Configs.setGameid(value);
			} else if ("cpid".equals(qName)) {
				Configs.setCpid(value);
			} else if ("isToNetAPN".equals(qName)) {
				Configs.setIsToNetAPN(Integer.parseInt(value));
			} else if ("sdkGameid".equals(qName)) {
				Configs.setSdkGameid(value);
			} else if ("sdkCPid".equals(qName)) {
				Configs.setSdkCPid(value);
			} else if ("updateURL".equals(qName)) {
				Configs.setUpdateURL(value);
			} else if ("updateURL2".equals(qName)) {
				Configs.setUpdateURL2(value);
			} else if ("logURL".equals(qName)) {
				Configs.setLogURL(value);
			} else if ("luntanurl".equals(qName)) {
				Configs.setLuntanURL(value);
			} else if ("checkcmapn".equals(qName)) {
				Configs.setCheckcmapn(Integer.parseInt(value));
			} else if ("accountchannel".equals(qName)) {
				Configs.setAccountchannel(value);
			} else if ("alipayUrl".equals(qName)) {
				Configs.setAlipayUrl(value);
			} else if ("alipayResultUrl".equals(qName)) {
				Configs.setAlipayResultUrl(value);
			} else if ("cardPayUrl".equals(qName)) {
				Configs.setCardPayUrl(value);
			} else if ("subChannel".equals(qName)) {
				Configs.setSubChannel(value);
			} else if ("checkPatch".equals(qName)) {
				Configs.setCheckPatch(Integer.parseInt(value));
			} else if ("loginUrl".equals(qName)) {
				Configs.UCExtraConfig.setLoginUrl(value);
			} else if ("loginMode".equals(qName)) {
				Configs.UCExtraConfig.setLoginMode(value);
			}
		}
	}
}
