import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.iflytek.wordsegmenter.Iflyws;
import com.iflytek.wordsegmenter.IflywsAnalyzer;
import com.iflytek.wordsegmenter.IflywsScanner;
import org.apache.lucene.analysis.TokenStream;
import org.apache.lucene.analysis.tokenattributes.CharTermAttribute;
import org.apache.lucene.analysis.tokenattributes.OffsetAttribute;
import org.apache.lucene.analysis.tokenattributes.PositionIncrementAttribute;
import org.apache.lucene.analysis.tokenattributes.TypeAttribute;
import org.apache.thrift.server.TServer;
import org.junit.BeforeClass;
import org.junit.Test;

/** Runs against the stand-in service on loopback; the pom points iflyws.host(s) there. */
public class IflywsTest {

    @BeforeClass
    public static void startStandIn() throws Exception {
        TServer server = SegmentServer.create();
        Thread thread = new Thread(server::serve);
        thread.setDaemon(true);
        thread.start();
    }

    @Test
    public void programPrintsWordsAndMillisOfEachOfTheHundredCalls() throws Exception {
        String expected = "(肯  德  基\n\\d+\n){100}";
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true, "UTF-8"));
        try {
            Iflyws.main(new String[0]);
            for (int i = 0; i < 600 && !printed.toString("UTF-8").matches(expected); i++) {
                Thread.sleep(100);
            }
        } finally {
            System.setOut(out);
        }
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
        assertEquals(Arrays.asList("我/r 0-1 +1", "爱/v 1-2 +1", "北京/ns 2-4 +1",
                "天安门/ns 4-7 +1", "end 7"), tokens(first));
        TokenStream second = analyzer.tokenStream("text", "今天天气很好");
        assertSame(first, second);
        assertEquals(Arrays.asList("今天/t 0-2 +1", "天气/n 2-4 +1", "很好/ad 4-6 +1",
                "end 6"), tokens(second));
    }

    @Test(expected = IOException.class)
    public void answerWithoutTypeFailsAfterTheRetries() throws Exception {
        new IflywsScanner(new StringReader("")).getNextToken();
    }

    private static List<String> tokens(TokenStream stream) throws IOException {
        CharTermAttribute term = stream.addAttribute(CharTermAttribute.class);
        TypeAttribute type = stream.addAttribute(TypeAttribute.class);
        OffsetAttribute offset = stream.addAttribute(OffsetAttribute.class);
        PositionIncrementAttribute increment = stream.addAttribute(PositionIncrementAttribute.class);
        List<String> tokens = new ArrayList<>();
        stream.reset();
        while (stream.incrementToken()) {
            tokens.add(term + "/" + type.type() + " " + offset.startOffset() + "-"
                    + offset.endOffset() + " +" + increment.getPositionIncrement());
        }
        stream.end();
        tokens.add("end " + offset.endOffset());
        stream.close();
        return tokens;
    }
}
