/*
 * Turns a reader's text into IflywsToken objects by sending it to a Thrift segmentation service.
 * The constructor picks a host and opens a connection that the scanner keeps. The first
 * getNextToken call reads all input, segments it and fills the token list, and later calls step
 * through that list. reset swaps in a new reader and clears the tokens, so the next getNextToken
 * segments again over the same connection.
 */
package com.iflytek.wordsegmenter;

import com.google.common.collect.Lists;

import java.io.IOException;
import java.io.Reader;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.ListIterator;

import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class IflywsScanner {
    private List<IflywsToken> tokens = Lists.newArrayList();
    private ListIterator<IflywsToken> tokensIterator;
    private Reader input;
    TTransport transport = null;
    private SegmentInterface.Client client;
    /**
     * Comma-separated host list from the iflyws.hosts system property, with three default hosts.
     */
    private static final String[] HOSTS = System.getProperty("iflyws.hosts",
            "192.168.86.31,192.168.86.32,192.168.86.33").split(",");
    private static final int PORT = 13711;
    /**
     * Shared by all scanners: each constructor takes the current value and advances it modulo the
     * host count, so with three hosts successive scanners use hosts 0, 1, 2, 0.
     */
    private static volatile int INDEX = 0;

    public IflywsScanner(Reader input) throws TTransportException {
        this.input = input;
        // spread connections over the hosts round-robin
        int index = INDEX;
        INDEX = (index + 1) % HOSTS.length;

        transport = new TSocket(HOSTS[index], PORT);
        client = new SegmentInterface.Client(new TBinaryProtocol(transport));
        transport.open();
    }

    private void process(Reader input) throws IOException {
        // The whole input is read in 1024-char chunks before any request, so segmentation sees the
        // complete text.
        char[] buffer = new char[1024];
        StringBuffer sb = new StringBuffer();
        int read;
        while ((read = input.read(buffer)) != -1) {
            sb.append(buffer, 0, read);
        }
        // Up to three attempts with the text read once. Any exception or a false status on the last
        // attempt becomes an IOException.
        for (int retry = 0; retry < 3; retry++) {
            try {
                SegmentResult ret = client.segment(ByteBuffer.wrap(sb
                        .toString().getBytes(StandardCharsets.UTF_8)));
                // A false status raises nothing, so the loop simply tries again.
                if (ret.status) {
                    String result = new String(ret.result.array(), StandardCharsets.UTF_8);
                    // Positions start at 1 and offsets at 0, and offsets add up only word lengths;
                    // for "ab/n  c/v", ab is at position 1 covering 0 to 2, and c is at position 2
                    // covering 2 to 3.
                    int position = 1;
                    int charPosition = 0;
                    for (String s : result.split("  ")) {
                        // Empty pieces, such as the single piece from an empty result, add no
                        // token.
                        if (s.isEmpty()) {
                            continue;
                        }
                        // The type follows the last "/"; a piece without one has an empty type.
                        String[] text = s.split("/(?=[^/]*$)");
                        IflywsToken token = new IflywsToken(text[0],
                                text.length > 1 ? text[1] : "", position, charPosition);
                        tokens.add(token);
                        position += 1;
                        charPosition += text[0].length();
                    }
                    tokensIterator = tokens.listIterator();
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (retry == (3 - 1)) {
                    throw new IOException("iflyws error");
                }
            }
        }
        throw new IOException("iflyws error");
    }

    /**
     * Returns null once all tokens are used, and keeps returning null until reset.
     */
    public IflywsToken getNextToken() throws IOException {
        if (tokensIterator == null) {
            process(input);
        }
        if (tokensIterator.hasNext()) {
            return tokensIterator.next();
        }
        return null;
    }

    public void reset(Reader input) {
        this.input = input;
        tokens.clear();
        tokensIterator = null;
    }

}
