// Stand-in for jNetPcap's PcapIf (no reachable registry serves it): a network device as pcap4j lists it.
package org.jnetpcap;

import java.util.List;

import org.pcap4j.core.PcapAddress;
import org.pcap4j.core.PcapNetworkInterface;
import org.pcap4j.util.LinkLayerAddress;

public class PcapIf {

  private final PcapNetworkInterface device;

  PcapIf(PcapNetworkInterface device) {
    this.device = device;
  }

  public String getName() {
    return device.getName();
  }

  public String getDescription() {
    return device.getDescription();
  }

  public List<PcapAddress> getAddresses() {
    return device.getAddresses();
  }

  // libpcap's bits: loopback 1, up 2, running 4
  public int getFlags() {
    return (device.isLoopBack() ? 1 : 0) | (device.isUp() ? 2 : 0) | (device.isRunning() ? 4 : 0);
  }

  public List<LinkLayerAddress> getHardwareAddress() {
    return device.getLinkLayerAddresses();
  }

  @Override
  public String toString() {
    return device.getName();
  }
}
