package com.valtanix.common.recovery.par2;

import java.io.File;

public enum PacketType {
	MAIN("") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new MainPacket(parFile,parFileOffset,header);
		}
	},
	FILE_DESCRIPTION("") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new FileDescriptionPacket(parFile,parFileOffset,header);
		}
	},
	INPUT_FILE_SLICE_CHECKSUM("") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new InputFileSliceChecksumPacket(parFile,parFileOffset,header);
		}
	},
	CREATOR("") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new CreatorPacket(parFile,parFileOffset,header);
		}
	},
	RECOVERY_SLICE("") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new RecoverySlicePacket(parFile,parFileOffset,header);
		}
	},
	UNKNOWN("");
	
	private String packetTypeString;
	
	public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
		return new Packet(parFile,parFileOffset,header);
	}
	
	public static PacketType lookupByPacketTypeString(String packetTypeString) {
		for (PacketType pt : PacketType.values()) {
			if(pt.getPacketTypeString().equals(packetTypeString)) {
				return pt;
			}
		}
		return UNKNOWN;
	}
	
	private PacketType(String packetTypeString) {
		this.packetTypeString = packetTypeString;
	}

	public String getPacketTypeString() {
		return packetTypeString;
	}
}
