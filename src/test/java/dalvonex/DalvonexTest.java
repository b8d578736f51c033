package dalvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.pcap4j.core.BpfProgram.BpfCompileMode;
import org.pcap4j.core.PcapHandle;

// Each test names its device, never eth0.
public class DalvonexTest {

  private static String printed(Callable<?> run) throws Exception {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream oldOut = System.out, oldErr = System.err;
    System.setOut(new PrintStream(out, true));
    System.setErr(System.out);
    try {
      run.call();
    } finally {
      System.setOut(oldOut);
      System.setErr(oldErr);
    }
    return out.toString();
  }

  @Test
  public void listsDevicesWithoutArgument() throws Exception {
    String out = printed(() -> { Dalvonex.main(new String[0]); return null; });
    assertTrue(out, out.contains("NIC name: lo"));
  }

  @Test
  public void relaysEvery743CharactersAsOneFrame() throws Exception {
    System.setProperty("raw_packet_network_interface", "lo");
    PcapHandle capture = new PcapHandle.Builder("lo").immediateMode(true).build();
    capture.setFilter("len == 1486", BpfCompileMode.OPTIMIZE);
    Future<?> relay = Executors.newSingleThreadExecutor().submit(() -> { Dalvonex.main(new String[] {"0"}); return null; });
    byte[] text = new byte[743 * 2 + 100];
    for (int i = 0; i < text.length; i++) {
      text[i] = (byte) ('!' + i % 90);
    }
    Socket client = null;
    for (int tries = 0; client == null && tries < 100; tries++) {
      try {
        client = new Socket("127.0.0.1", 8888);
      } catch (java.net.ConnectException e) {
        Thread.sleep(100);
      }
    }
    client.getOutputStream().write(text);
    client.close();
    relay.get(10, TimeUnit.SECONDS);
    Thread.sleep(500);
    capture.setBlockingMode(PcapHandle.BlockingMode.NONBLOCKING);
    List<byte[]> frames = new ArrayList<>();
    for (byte[] frame = capture.getNextRawPacket(); frame != null; frame = capture.getNextRawPacket()) {
      frames.add(frame);
    }
    capture.close();
    assertEquals(2, frames.size());
    for (int i = 0; i < 1486 * 2; i++) {
      assertEquals(i % 2 == 0 ? 0 : text[i / 2], frames.get(i / 1486)[i % 1486]);
    }
  }

  @Test
  public void reportsAFailedOpenOrSend() throws Exception {
    System.setProperty("raw_packet_network_interface", "dbus-system");
    assertTrue(assertThrows(java.io.IOException.class, () -> new Dalvonex(0)).getMessage().contains("bus"));
    System.setProperty("raw_packet_network_interface", "any");
    String err = printed(() -> { new Dalvonex(0).sendRAW(new short[743]); return null; });
    assertTrue(err, err.contains("Failed to send data"));
  }
}
