/*
 * Reads one HTTP/1.x response from a DataInputStream: the constructor parses the status line, then
 * header lines up to a blank line, then a body sized by Content-Length or, failing that, by
 * chunked transfer encoding. All parsing happens once at construction and consumes the stream, so
 * the getters only return stored results. Header names are lowercased into a shared map, so
 * lookups must use lowercase keys. Any IOException or NumberFormatException during parsing leaves
 * the response code at -1.
 */
package com.ixvano.android.ocsplib;

import android.support.annotation.NonNull;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class HttpResponseParser {

    private static final int RESPONSE_BUFFER_SIZE = 4096;

    private static final String H_CONTENT_LENGTH = "content-length";

    private static final String H_TRANSFER_ENC   = "transfer-encoding";

    private static final String H_LOCATION       = "location";

    private final DataInputStream mIs;

    private String mResponseCodeStr  = null;

    /**
     * -1 means the status line did not parse or a later parsing step failed.
     */
    private int    mResponseCode     = -1;

    /**
     * Stays empty when no body length is known, the length is zero, or reading the body fails.
     */
    private byte[] mContentBytes     = new byte[0];

    private final LinkedHashMap<String, String> mHeaderMap =
            new LinkedHashMap<String, String>();

    /**
     * The lazy name group stops at the first colon, so "Content-Length: 42" gives "Content-Length"
     * and "42", with leading spaces and tabs dropped from the value.
     */
    private static final Pattern HEADER_PARSE_PATTERN = Pattern.compile(
            "^([\\x20-\\x7E]*?):[\t ]*(.*)",
            Pattern.DOTALL);

    private static final Pattern RESPONSE_PARSE_PATTERN = Pattern.compile(
            "^([\\x20-\\x7E]*?)"      //HTTP Version
             + " "
             + "(\\d{3})"             //status code
             + " "
             + "(.*)",                //reason phrase
            Pattern.DOTALL);

    /**
     * Only leading hex digits are captured, so "1a;name=x" yields "1a" and any extension is
     * ignored; a line without leading hex digits gives an empty group.
     */
    private static final Pattern CHUNK_PARSE_PATTERN = Pattern.compile(
            "^([0-9a-fA-F]*)(.*)",
            Pattern.DOTALL);

    HttpResponseParser(@NonNull DataInputStream in) {
        mIs = in;
        parse();
    }

    byte[] getContentBytes() {
        return mContentBytes;
    }

    String getResponseCodeString() {
        return  mResponseCodeStr;
    }

    int getResponseCode() {
        return mResponseCode;
    }

    /**
     * Returns null when no Location header was received.
     */
    String getRedirectURL() {
        return mHeaderMap.get(H_LOCATION);
    }

    private void parse() {
        try {
            mResponseCodeStr = readAsciiUntilCrlf();
            mResponseCode = readStatusCodeLine(mResponseCodeStr);
            mHeaderMap.putAll(readHeader());

            if (BuildConfig.DEBUG) {
                LogUtil.d(mResponseCodeStr);
                for (Map.Entry<String, String> entry : mHeaderMap.entrySet()) {
                    LogUtil.d(entry.getKey() + ":" + entry.getValue());
                }
            }

            // Content-Length takes precedence: when it is present and non-empty, Transfer-Encoding
            // is not consulted.
            String contentLengthStr = mHeaderMap.get(H_CONTENT_LENGTH);
            if (contentLengthStr != null && !"".equals(contentLengthStr)) {
                int size = Integer.parseInt(contentLengthStr);
                if (size > 0) {
                    mContentBytes = readContentBody(size);
                }
            } else {
                String enc = mHeaderMap.get(H_TRANSFER_ENC);
                if (enc != null && "chunked".equals(enc.toLowerCase())) {
                    mContentBytes = readChunkedContent();
                }
            }
        } catch (IOException | NumberFormatException e) {
            LogUtil.d("HTTP response:" + mResponseCodeStr);
            LogUtil.d("HTTP parse fail:" + e);
            // mResponseCodeStr keeps whatever status line was read, so it can still be logged or
            // returned.
            mResponseCode = -1;
        }
    }

    private int read(byte[] b, int offset, int len) throws IOException {
        return mIs.read(b, offset, len);
    }

    /**
     * Each byte becomes one char, and a bare LF stays in the text; only a CR immediately followed
     * by LF ends the line. At end of stream the text so far is returned, which is empty if nothing
     * was read, and that lets the header and chunk loops stop.
     */
    private String readAsciiUntilCrlf() throws IOException {
        StringBuilder builder = new StringBuilder();
        int c;
        for (;;) {
            c = mIs.read();
            if (c == '\n' && builder.length() > 0
                    && builder.charAt(builder.length() - 1)== '\r') {
                builder.deleteCharAt(builder.length() - 1);
                break;
            } else if (c == -1) {
                break;
            } else {
                builder.append((char) c);
            }
        }
        return builder.toString();
    }

    private int readStatusCodeLine(String statusStr) throws NumberFormatException {
        if (statusStr == null) {
            return -1;
        }
        Matcher m = RESPONSE_PARSE_PATTERN.matcher(statusStr);
        if (m.find()) {
            // "HTTP/1.1 200 OK" gives version "HTTP/1.1" and code 200; the prefix check ignores
            // case, and any other version yields -1.
            if (!m.group(1).toUpperCase().startsWith("HTTP/1.")) {
                return -1;
            }
            return Integer.parseInt(m.group(2));
        }
        return -1;
    }

    private byte[] readContentBody(int contentLength) throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[RESPONSE_BUFFER_SIZE];
        for (;;) {
            // Never requests more than what remains, e.g. for 5000 bytes the reads ask for up to
            // 4096 and then up to the remaining 904, so no bytes past the body are consumed.
            int size = read(bytes, 0, Math.min(bytes.length, contentLength - byteArrayOutputStream.size()));
            if (size < 0) {
                throw new EOFException("unexpected end of content");
            }
            byteArrayOutputStream.write(bytes,0, size);
            if (contentLength == byteArrayOutputStream.size()) {
                break;
            }
        }
        return byteArrayOutputStream.toByteArray();
    }

    private byte[] readChunkedContent() throws IOException {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] bytes = new byte[RESPONSE_BUFFER_SIZE];
        String chunkSizeStr;
        // An empty size line, including the one returned at end of stream, ends the loop.
        for (chunkSizeStr = readAsciiUntilCrlf(); !"".equals(chunkSizeStr); chunkSizeStr
                = readAsciiUntilCrlf()) {
            Matcher m = CHUNK_PARSE_PATTERN.matcher(chunkSizeStr);
            if (m.find()) {
                String s = m.group(1);
                // An empty hex group makes parseInt throw NumberFormatException, which parse()
                // catches; a size of 0 marks the last chunk.
                int chunkSize = Integer.parseInt(s, 16);
                if (chunkSize <= 0) {
                    break;
                }

                int size = 0;
                while (size < chunkSize) {
                    int read = read(bytes, 0, Math.min(bytes.length, chunkSize - size));
                    if (read < 0) {
                        throw new EOFException("unexpected end of chunked content");
                    }
                    size += read;
                    LogUtil.d("chunk size =" + chunkSize + "[" + s + "]");
                    LogUtil.d("read size =" + size);
                    byteArrayOutputStream.write(bytes, 0, read);
                }
                // skip the CRLF that ends the chunk data
                readAsciiUntilCrlf();
            }
        }

        return byteArrayOutputStream.toByteArray();
    }

    private Map<String, String> readHeader() throws IOException {
        Map<String, String> ret = new LinkedHashMap<String, String>();
        for (;;) {
            String s = readAsciiUntilCrlf();
            if (s.length() == 0) {
                break;
            }
            Matcher m = HEADER_PARSE_PATTERN.matcher(s);
            if (m.find()) {
                // A later duplicate of a header replaces the earlier one, and lines without a
                // colon are skipped.
                ret.put(m.group(1).toLowerCase(),m.group(2));
            }
        }
        return ret;
    }
}
