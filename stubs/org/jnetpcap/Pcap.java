// Stand-in for jNetPcap's Pcap (no reachable registry serves it): hands on to pcap4j.
package org.jnetpcap;

import java.util.List;

import org.jnetpcap.packet.JPacket;
import org.pcap4j.core.NotOpenException;
import org.pcap4j.core.PcapHandle;
import org.pcap4j.core.PcapNativeException;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.core.Pcaps;

public class Pcap {

  public static final int OK = 0;
  public static final int NOT_OK = -1;

  private final PcapHandle handle;

  private Pcap(PcapHandle handle) {
    this.handle = handle;
  }

  public static int findAllDevs(List<PcapIf> alldevs, StringBuilder errbuf) {
    try {
      for (PcapNetworkInterface device : Pcaps.findAllDevs()) {
        alldevs.add(new PcapIf(device));
      }
      return OK;
    } catch (PcapNativeException e) {
      errbuf.append(e.getMessage());
      return NOT_OK;
    }
  }

  public static Pcap openLive(String device, int snaplen, int flags, int timeout, StringBuilder errbuf) {
    try {
      return new Pcap(new PcapHandle.Builder(device)
          .snaplen(snaplen)
          .timeoutMillis(timeout)
          .build());
    } catch (PcapNativeException e) {
      errbuf.append(e.getMessage());
      return null;
    }
  }

  public int sendPacket(JPacket packet) {
    try {
      handle.sendPacket(packet.getBytes());
      return OK;
    } catch (PcapNativeException | NotOpenException e) {
      return NOT_OK;
    }
  }
}
