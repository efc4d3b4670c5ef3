/*
 * Sends text to a Thrift segmentation service and returns the segmented words joined by single
 * spaces, dropping each word's type tag. The constructor opens one socket, and every later
 * getTokenString call reuses that connection. main calls it 100 times from one thread and times
 * each call.
 */
package com.iflytek.wordsegmenter;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;

import org.apache.thrift.TException;
import org.apache.thrift.protocol.TBinaryProtocol;
import org.apache.thrift.protocol.TProtocol;
import org.apache.thrift.transport.TSocket;
import org.apache.thrift.transport.TTransport;
import org.apache.thrift.transport.TTransportException;

public class Iflyws {

	private TTransport transport = null;
	private TProtocol protocol = null;
	private SegmentInterface.Client client = null;

	public Iflyws() {
		try {
			// The host comes from the iflyws.host system property, or a default if it is unset;
			// the port is fixed.
			transport = new TSocket(System.getProperty("iflyws.host", "192.168.86.31"), 13711);
			protocol = new TBinaryProtocol(transport);
			client = new SegmentInterface.Client(protocol);
			transport.open();
		} catch (TTransportException e) {
			e.printStackTrace();
			// If opening fails, the error is printed and thrown.
			transport.close();
			throw new RuntimeException(e);
		}
	}

	public String getTokenString(String text) throws TException {
		// result is "word/type" pairs separated by two spaces; keep only the words
		String ret = new String(client.segment(ByteBuffer.wrap(text.getBytes(StandardCharsets.UTF_8)))
				.result.array(), StandardCharsets.UTF_8);
		StringBuffer sb = new StringBuffer();
		for (String s : ret.split("  ")) {
			// Keeps the text before the last "/". For example, "ab/n  //w" gives "ab /".
			sb.append(s.split("/(?=[^/]*$)")[0]);
			sb.append(" ");
		}
		// split always yields at least one piece, so the string always ends with one extra space,
		// which this removes; for "ab/n  cd/v" the result is "ab cd".
		sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

	public static void main(String[] args) {
		int threadCount = 1;
		for (int j = 0; j < threadCount; j++) {
			final Iflyws iflyws = new Iflyws();
			Thread t = new Thread(new Runnable() {
				@Override
				public void run() {
					for (int i = 0; i < 100; i++) {
						long start = System.nanoTime();
						try {
							String result = iflyws.getTokenString("肯/德/基");
							System.out.println(result);
						} catch (TException e) {
							e.printStackTrace();
							iflyws.transport.close();
						}
						long end = System.nanoTime();
						// Elapsed nanoseconds divided by one million, printed as whole
						// milliseconds.
						System.out.println((end - start) / 1000000);
					}
				}
			});
			t.start();
		}
	}

}
