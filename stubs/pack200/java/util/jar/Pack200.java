/*
 * Stand-in for java.util.jar.Pack200, which was removed in Java 14. IzPack 4.3.5's compiler
 * (com.izforge.izpack.compiler.Packager.writePacks) always creates a packer, even when no pack uses
 * Pack200 compression, so on Java 17 it fails with NoClassDefFoundError. Compile and use it with
 *   javac --patch-module java.base=stubs/pack200 -d DIR stubs/pack200/java/util/jar/Pack200.java
 *   java --patch-module java.base=DIR -cp izpack-standalone-compiler-4.3.5.jar com.izforge.izpack.compiler.Compiler ...
 * Only the members that compiler calls are here; packing itself is not supported.
 */
package java.util.jar;

import java.io.IOException;
import java.io.OutputStream;
import java.util.SortedMap;
import java.util.TreeMap;

public abstract class Pack200 {

	private Pack200() {
	}

	public static Packer newPacker() {
		final SortedMap<String, String> properties = new TreeMap<String, String>();
		return new Packer() {
			@Override
			public SortedMap<String, String> properties() {
				return properties;
			}

			@Override
			public void pack(JarFile in, OutputStream out) throws IOException {
				throw new IOException("Pack200 compression is not available on this Java; drop <pack200/> from install.xml");
			}
		};
	}

	public interface Packer {
		SortedMap<String, String> properties();

		void pack(JarFile in, OutputStream out) throws IOException;
	}
}
