/*
 * Wraps a StAX XMLStreamReader in a simpler pull API with four event kinds. next skips every other
 * StAX event and keeps the latest tag name and the latest text. getName and getText return those
 * until an event of the same kind replaces them, so getText after a tag still returns earlier
 * text.
 */
package com.zentezo.nm.component.commonUtil.xml.parse;

import java.io.Reader;

import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamConstants;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

/**
 * 基于JDK StAX的拉取式xml读取器
 * 事件类型：1 文档结束，2 开始标签，3 结束标签，4 文本
 */
public class XmlReader {
	public static final int END_DOCUMENT = 1;
	public static final int START_TAG = 2;
	public static final int END_TAG = 3;
	public static final int TEXT = 4;

	private XMLStreamReader reader;
	private int type;
	private String name;
	private String text;

	public XmlReader(Reader reader) throws XMLStreamException {
		XMLInputFactory factory = XMLInputFactory.newInstance();
		// Coalescing makes adjacent text and CDATA arrive as one TEXT event instead of several
		// fragments.
		factory.setProperty(XMLInputFactory.IS_COALESCING, Boolean.TRUE);
		// With DTD support off, DOCTYPE declarations are not processed and external entities are
		// not loaded.
		factory.setProperty(XMLInputFactory.SUPPORT_DTD, Boolean.FALSE);
		this.reader = factory.createXMLStreamReader(reader);
	}

	/**
	 * 读到下一个事件并返回其类型
	 */
	public int next() throws XMLStreamException {
		while (true) {
			// Once the stream is exhausted, further calls keep returning END_DOCUMENT without
			// advancing the underlying reader.
			if (!reader.hasNext()) {
				type = END_DOCUMENT;
				return type;
			}
			switch (reader.next()) {
			case XMLStreamConstants.END_DOCUMENT:
				type = END_DOCUMENT;
				return type;
			case XMLStreamConstants.START_ELEMENT:
				type = START_TAG;
				name = reader.getLocalName();
				return type;
			case XMLStreamConstants.END_ELEMENT:
				type = END_TAG;
				name = reader.getLocalName();
				return type;
			case XMLStreamConstants.CHARACTERS:
			case XMLStreamConstants.CDATA:
				type = TEXT;
				text = reader.getText();
				return type;
			default:
				// 注释、处理指令等略过
			}
		}
	}

	public int getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getText() {
		return text;
	}
}
