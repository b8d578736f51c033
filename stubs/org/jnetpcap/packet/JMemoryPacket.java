// Stand-in for jNetPcap's JMemoryPacket, which no reachable registry serves: a JPacket of a given size.
package org.jnetpcap.packet;

public class JMemoryPacket extends JPacket {

  public JMemoryPacket(int size) {
    allocate(size);
    setSize(size);
  }
}
