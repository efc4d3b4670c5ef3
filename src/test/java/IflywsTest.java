/*
 * Checks the Iflyws program, Iflyws.getTokenString and IflywsAnalyzer against a SegmentServer that
 * startStandIn starts once on port 13711. The expected words and types are what HanLP gives for
 * fixed Chinese sentences. The service-down test stops the server, waits until the port refuses
 * connections, and restarts the server in finally so that later tests still find it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.iflytek.wordsegmenter.Iflyws;
import com.iflytek.wordsegmenter.IflywsAnalyzer;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.thrift.server.TServer;
import org.apache.thrift.transport.TTransportException;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against the stand-in service on loopback; the pom points iflyws.host(s) there. */
public class IflywsTest {
    private static TServer server;

    @BeforeClass
    public static void startStandIn() throws Exception {
        // create binds the port before returning, so the server is already listening once the
        // thread is started.
        server = SegmentServer.create();
        Thread thread = new Thread(server::serve);
        // As a daemon thread, serve cannot keep the JVM alive after the tests finish.
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void programPrintsWordsAndMillisOfEachOfTheHundredCalls() throws Exception {
        // Because matches must cover the whole output, this requires exactly 100 pairs of lines: 肯
        // / 德 / 基, then a line of digits.
        String expected = "(肯 / 德 / 基\n\\d+\n){100}";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Iflyws.main(new String[0]);
            // This polls every 100 ms for up to 600 rounds, about a minute, while output may still
            // be arriving.
            for (int i = 0; i < 600 && !printed.toString("UTF-8").matches(expected); i++) {
                Thread.sleep(100);
            }
        } finally {
            // Restoring System.out in finally keeps later tests' output visible even if main
            // throws.
            System.setOut(out);
        }
        // The printed text is the failure message, so a mismatch shows what was actually written.
        assertTrue(printed.toString("UTF-8"), printed.toString("UTF-8").matches(expected));
    }

    @Test
    public void tokenStringJoinsTheWordsBySingleSpaces() throws Exception {
        assertEquals("我 爱 北京 天安门", new Iflyws().getTokenString("我爱北京天安门"));
    }

    @Test
    public void analyzerTokenizesTextAfterTextOnItsConnection() throws IOException {
        IflywsAnalyzer analyzer = new IflywsAnalyzer();
        TokenStream first = analyzer.tokenStream("text", "我爱北京天安门");
        // Each entry reads term/type start-end +increment, and the last entry is the final offset
        // after end.
        assertEquals(Arrays.asList("我/r 0-1 +1", "爱/v 1-2 +1", "北京/ns 2-4 +1",
                "天安门/ns 4-7 +1", "end 7"), tokens(first));
        TokenStream second = analyzer.tokenStream("text", "今天/天气很好");
        // The analyzer hands back the same stream for the second text, which works only because
        // tokens closed the first one.
        assertSame(first, second);
        // The slash is a token of its own with type w, so it reads as //w.
        assertEquals(Arrays.asList("今天/t 0-2 +1", "//w 2-3 +1", "天气/n 3-5 +1", "很好/ad 5-7 +1",
                "end 7"), tokens(second));
        // Empty text gives no tokens and a final offset of 0.
        assertEquals(Arrays.asList("end 0"), tokens(analyzer.tokenStream("text", "")));
    }

    @Test
    public void analyzerThrowsTheConnectErrorWhenTheServiceIsDown() throws Exception {
        server.stop();
        try {
            // The port closes only once the serving thread has left accept.
            while (true) {
                // While a connection still succeeds, the server is still accepting, so the loop
                // waits 10 ms and tries again.
                try (Socket socket = new Socket("127.0.0.1", 13711)) {
                    Thread.sleep(10);
                } catch (ConnectException e) {
                    break;
                }
            }
            // assertThrows returns the exception, and its cause must be the transport failure from
            // connecting.
            assertTrue(assertThrows(RuntimeException.class, () -> new IflywsAnalyzer()
                    .tokenStream("text", "我")).getCause() instanceof TTransportException);
        } finally {
            // Calling startStandIn here binds port 13711 again.
            startStandIn();
        }
    }

    private static List<String> tokens(TokenStream stream) throws IOException {
        CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
        TypeAttribute type = stream.addAttribute(TypeAttribute.class);
        OffsetAttribute offset = stream.addAttribute(OffsetAttribute.class);
        PositionIncrementAttribute increment = stream.addAttribute(PositionIncrementAttribute.class);
        List<String> tokens = new ArrayList<>();
        // Lucene requires reset before incrementToken.
        stream.reset();
        while (stream.incrementToken()) {
            tokens.add(term + "/" + type.type() + " " + offset.startOffset() + "-"
                    + offset.endOffset() + " +" + increment.getPositionIncrement());
        }
        stream.end();
        // After end, the offset attribute holds the final offset that the tokenizer's end set.
        tokens.add("end " + offset.endOffset());
        // Closing the stream is what allows the analyzer to reuse it on the next tokenStream call.
        stream.close();
        return tokens;
    }
}
