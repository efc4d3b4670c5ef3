// Stand-in for the outside segmentation service: serves SegmentInterface on port 13711 of this
// machine, segmenting with HanLP and answering "word/nature" pieces joined by two spaces.

import static java.nio.charset.StandardCharsets.UTF_8;

import java.nio.ByteBuffer;
import java.util.stream.Collectors;

import com.hankcs.hanlp.HanLP;
import com.iflytek.wordsegmenter.SegmentInterface;
import com.iflytek.wordsegmenter.SegmentResult;
import org.apache.thrift.server.TServer;
import org.apache.thrift.server.TThreadPoolServer;
import org.apache.thrift.transport.TServerSocket;
import org.apache.thrift.transport.TTransportException;

public class SegmentServer implements SegmentInterface.Iface {

    @Override
    public SegmentResult segment(ByteBuffer text) {
        byte[] bytes = new byte[text.remaining()];
        text.get(bytes);
        String result = HanLP.segment(new String(bytes, UTF_8)).stream()
                .map(term -> term.word + "/" + term.nature)
                .collect(Collectors.joining("  "));
        return new SegmentResult(true, ByteBuffer.wrap(result.getBytes(UTF_8)));
    }

    /** Binds the port now; serve() then answers each connection on its own thread. */
    public static TServer create() throws TTransportException {
        return new TThreadPoolServer(new TThreadPoolServer.Args(new TServerSocket(13711))
                .processor(new SegmentInterface.Processor<>(new SegmentServer())));
    }

    public static void main(String[] args) throws TTransportException {
        create().serve();
    }
}
