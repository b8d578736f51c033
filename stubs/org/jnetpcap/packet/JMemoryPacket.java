// Stand-in for jNetPcap's JMemoryPacket (no reachable registry serves it): a JPacket of a given size.
package org.jnetpcap.packet;

public class JMemoryPacket extends JPacket {

  public JMemoryPacket(int size) {
    allocate(size);
    setSize(size);
  }
}
