/*
 * Maps each PAR2 packet type signature to a constant whose createPacket builds the matching Packet
 * subclass for a header found at a given offset in a PAR file. Each named signature is 16
 * characters long, padded with NUL characters where the name is shorter.
 */
package com.valtanix.common.recovery.par2;

import java.io.File;

public enum PacketType {
	MAIN("PAR 2.0\0Main\0\0\0\0") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new MainPacket(parFile,parFileOffset,header);
		}
	},
	FILE_DESCRIPTION("PAR 2.0\0FileDesc") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new FileDescriptionPacket(parFile,parFileOffset,header);
		}
	},
	INPUT_FILE_SLICE_CHECKSUM("PAR 2.0\0IFSC\0\0\0\0") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new InputFileSliceChecksumPacket(parFile,parFileOffset,header);
		}
	},
	CREATOR("PAR 2.0\0Creator\0") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new CreatorPacket(parFile,parFileOffset,header);
		}
	},
	RECOVERY_SLICE("PAR 2.0\0RecvSlic") {
		@Override
		public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
			return new RecoverySlicePacket(parFile,parFileOffset,header);
		}
	},
	UNKNOWN("");
	
	private String packetTypeString;
	
	/**
	 * Only UNKNOWN keeps this default, so an unrecognised packet becomes a plain Packet, which
	 * RecoverySet.addPacket ignores.
	 */
	public Packet createPacket(File parFile, long parFileOffset, PacketHeader header) {
		return new Packet(parFile,parFileOffset,header);
	}
	
	/**
	 * Compares by exact equality against every constant in declaration order, and falls back to
	 * UNKNOWN when nothing matches.
	 */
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
