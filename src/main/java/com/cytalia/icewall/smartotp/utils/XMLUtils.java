/*
 * Parses an XML string into a JDOM Document with external entities switched off. Blank input,
 * parse errors and I/O errors are all raised as IcewallException.
 */
package com.cytalia.icewall.smartotp.utils;

import com.cytalia.icewall.smartotp.exception.IcewallException;

import java.io.ByteArrayInputStream;
import java.io.IOException;

import org.apache.commons.lang3.StringUtils;
import org.jdom2.Document;
import org.jdom2.JDOMException;
import org.jdom2.input.SAXBuilder;

/**
* XML関係のユーティリティクラス.
*/
public final class XMLUtils {

    /**
     * コンストラクタ.
     */
    private XMLUtils() {

    }

    /**
     * XML文字列からJDomのドキュメントを生成します。
     *
     * @param xml XML情報
     * @return JDomのドキュメント
     * @throws IcewallException エラー発生
     */
    public static Document createJdomDoc(final String xml)
            throws IcewallException {

        Document jdomDoc;

        // Null, empty or whitespace-only input is rejected before a parser is built.
        if (StringUtils.trimToNull(xml) == null) {
            throw new IcewallException("xml is null");
        }
        try {
            SAXBuilder builder = new SAXBuilder();
            // 外部エンティティを読み込まない
            builder.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Both features are set before build, so external general and parameter entities are
            // not loaded.
            builder.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // The string is encoded with the platform default charset, and the parser decodes
            // those bytes again according to any encoding the XML declares.
            jdomDoc = builder
                    .build(new ByteArrayInputStream(xml.getBytes()));
        } catch (IOException ex) {
            throw new IcewallException(ex);
        } catch (JDOMException ex) {
            throw new IcewallException(ex);
        }
        return jdomDoc;
    }
}
