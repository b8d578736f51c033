// Stand-in for jNetPcap's JPacket (no reachable registry serves it): a frame's bytes kept in memory.
package org.jnetpcap.packet;

import java.util.Arrays;

public abstract class JPacket {

  private byte[] memory;
  private int size;

  public void allocate(int size) {
    memory = new byte[size];
  }

  public void setSize(int size) {
    this.size = size;
  }

  public void setByte(int index, byte value) {
    memory[index] = value;
  }

  public byte[] getBytes() {
    return Arrays.copyOf(memory, size);
  }
}
