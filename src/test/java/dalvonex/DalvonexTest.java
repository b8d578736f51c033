package dalvonex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.pcap4j.core.PcapHandle;

// Every test names its device, so that no frame goes out on a real one such as eth0.
public class DalvonexTest {

  private static String printed(boolean err, Runnable run) {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    PrintStream old = err ? System.err : System.out;
    PrintStream capture = new PrintStream(out, true);
    if (err) System.setErr(capture); else System.setOut(capture);
    try {
      run.run();
    } finally {
      if (err) System.setErr(old); else System.setOut(old);
    }
    return out.toString();
  }

  @Test
  public void listsDevicesWithoutArgument() {
    String out = printed(false, () -> {
      try {
        Dalvonex.main(new String[0]);
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    assertTrue(out, out.contains("Available NICs:"));
    assertTrue(out, out.contains("NIC name: lo"));
  }

  @Test
  public void relaysEvery743CharactersAsOneFrame() throws Exception {
    System.setProperty("raw_packet_network_interface", "lo");
    PcapHandle capture = new PcapHandle.Builder("lo").snaplen(2048).immediateMode(true).build();
    capture.setFilter("len == 1486", org.pcap4j.core.BpfProgram.BpfCompileMode.OPTIMIZE);
    Thread relay = new Thread(() -> {
      try {
        Dalvonex.main(new String[] {"0"});
      } catch (Exception e) {
        throw new AssertionError(e);
      }
    });
    relay.start();
    StringBuilder text = new StringBuilder();
    for (int i = 0; i < 743 * 2 + 100; i++) {
      text.append((char) ('!' + i % 90));
    }
    Socket client = null;
    for (int tries = 0; client == null; tries++) {
      try {
        client = new Socket("127.0.0.1", 8888);
      } catch (java.net.ConnectException e) {
        if (tries > 100) throw e;
        Thread.sleep(100);
      }
    }
    try (OutputStream out = client.getOutputStream()) {
      out.write(text.toString().getBytes("US-ASCII"));
    }
    relay.join(10000);
    Thread.sleep(500);
    capture.setBlockingMode(PcapHandle.BlockingMode.NONBLOCKING);
    List<byte[]> frames = new ArrayList<>();
    for (byte[] frame = capture.getNextRawPacket(); frame != null; frame = capture.getNextRawPacket()) {
      frames.add(frame);
    }
    capture.close();
    assertEquals(2, frames.size());
    for (int f = 0; f < 2; f++) {
      byte[] expected = new byte[1486];
      for (int i = 0; i < 743; i++) {
        expected[i * 2 + 1] = (byte) text.charAt(f * 743 + i);
      }
      assertArrayEquals(expected, frames.get(f));
    }
  }

  @Test
  public void reportsAFailedSend() {
    System.setProperty("raw_packet_network_interface", "any");
    Dalvonex sender = new Dalvonex(0);
    String err = printed(true, () -> sender.sendRAW(new short[743]));
    assertTrue(err, err.contains("Failed to send data"));
  }
}
