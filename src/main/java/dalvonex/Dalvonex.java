package dalvonex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.jnetpcap.Pcap;
import org.jnetpcap.PcapIf;
import org.jnetpcap.packet.JMemoryPacket;
import org.jnetpcap.packet.JPacket;

public class Dalvonex {

  private static final int PACKET_SIZE = 1486; // bytes per raw frame sent
  private static final Logger logger = Logger.getLogger(Dalvonex.class.getName());
  private Pcap pcap = null;

  public Dalvonex(int device_index) throws IOException {
    try {
      pcap = createPcap(device_index);
    } catch(IOException e) {
      logger.log(Level.SEVERE, "Failed to start pcap library.", e);
      throw e;
    }
  }

  private Pcap createPcap(int device_index) throws IOException {
    PcapIf device = getPcapDevice(device_index);
    if(device == null) throw new IOException("No device");
    StringBuilder errorBuffer = new StringBuilder();
    int snapLen = 64 * 1024; // Capture all packets, no truncation
    int flags = 0;
    int timeout = 10 * 1000; // 10 seconds in millis
    Pcap pcap =
				  Pcap.openLive(device.getName(), snapLen, flags, timeout, errorBuffer);
    if(pcap == null) throw new IOException(errorBuffer.toString());
    if(logger.isLoggable(Level.INFO)) {
      logger.info(String.format("Pcap starts for device %s successfully.", device));
    }
    return pcap;
  }

  private PcapIf getPcapDevice(int device_index) {
    List<PcapIf> allDevs = new ArrayList<PcapIf>(); 
    StringBuilder errorBuffer = new StringBuilder(); 
    int r = Pcap.findAllDevs(allDevs, errorBuffer);
    if(r == Pcap.NOT_OK || allDevs.isEmpty()) {
      logger.log(Level.SEVERE, String.format("Can't read list of devices, error is %s", errorBuffer.toString()));
      return null;
    }
    // A device named by the system property wins over the given index
    String deviceName = System.getProperty("raw_packet_network_interface", "eth0");
    for (PcapIf device : allDevs) { 
      if(deviceName.equals(device.getName())) {
    		return device;
      }
    }
    return allDevs.get(device_index);
  }

  public void sendRAW(short[] data) {
    // Send the packet, each short as two big-endian bytes
    JPacket packet = new JMemoryPacket(data.length*2);
    packet.allocate(data.length*2);
    packet.setSize(data.length*2);
    for (int i = 0 ; i < data.length ; i++) {
      packet.setByte(i*2, (byte) ((data[i] >> 8) & 0xff));
      packet.setByte(i*2+1, (byte) (data[i] & 0xff));
    }
    if (pcap.sendPacket(packet) != Pcap.OK) {
      System.err.println("Failed to send data");
    }
  }


  public static void main(String[] args) throws IOException {
    if(args.length != 1) {
      System.err.println("Usage: Dalvonex NIC-ID");
      List<PcapIf> allDevs = new ArrayList<PcapIf>(); 
      StringBuilder errorBuffer = new StringBuilder(); 
      Pcap.findAllDevs(allDevs, errorBuffer);

	  System.out.println("Available NICs:");
	  int i = 0;
      for (PcapIf p : allDevs) {
	    System.out.print("\tNIC ID: " + i++);
  	    System.out.print("\tNIC address: " + p.getAddresses());
	    System.out.print("\tNIC description: " + p.getDescription());
	    System.out.print("\tNIC name: " + p.getName());
	    System.out.print("\tNIC flags: " + p.getFlags());
	    System.out.println("\tNIC hw address: " + p.getHardwareAddress().toString() + "\n\n");
      } 
      return;
    } else {
      System.out.println("Using NIC ID: " + args[0]);
      //Configure a sender
      Dalvonex sender = new Dalvonex(Integer.parseInt(args[0]));

      short[] data = new short[PACKET_SIZE/2];
      
      int data_index = 0;
      //use a welcoming socket to wait for a client to connect
	  ServerSocket welcomeSocket = new ServerSocket(8888);
	  //setup a connection socket
	  Socket connectionSocket = welcomeSocket.accept();
      //use a reader to connectionSocket's input to get the data from the client
	  BufferedReader inFromClient = 
	      new BufferedReader(new InputStreamReader(connectionSocket.getInputStream()));

      for(int d = inFromClient.read(); d != -1; d = inFromClient.read()) {
    	data[data_index++] = (short) d;
      	if (data_index >= PACKET_SIZE/2) {
	      sender.sendRAW(data);
     	  data_index = 0;
      	}
      }
    }

  }
}
