// Stands in for FML and LaunchWrapper starting a coremod: it reads the plugin from the mod jar's
// manifest, creates it through a class loader that passes each class it defines through the
// registered transformers, and loads every class of a folder of Binnie classes through it.
// Arguments: the mod jar, the folder, and --obfuscated to start with runtimeDeobfuscationEnabled.
package launcher;

import cpw.mods.fml.relauncher.IFMLLoadingPlugin;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.jar.JarFile;

import net.minecraft.launchwrapper.IClassTransformer;

public final class Launch extends ClassLoader {
	/** Packages that come from the parent loader, as the launcher itself does. */
	private static final String[] PARENT_FIRST = {"java.", "javax.", "sun.", "jdk.", "org.objectweb.asm.", "org.apache.logging.", "net.minecraft.launchwrapper.", "cpw.mods.fml.relauncher.", "launcher."};
	public final List<IClassTransformer> transformers = new ArrayList<IClassTransformer>();
	private final URLClassLoader sources;

	/** Finds classes in the given jars and folders first, then on the launcher's class path. */
	public Launch(URL... sources) {
		super(Launch.class.getClassLoader());
		this.sources = new URLClassLoader(sources, null);
	}

	/** Creates the plugin through this loader, hands it its data and registers its transformers. */
	public void loadPlugin(String className, boolean obfuscated) throws ReflectiveOperationException {
		IFMLLoadingPlugin plugin = (IFMLLoadingPlugin) loadClass(className).newInstance();
		plugin.injectData(Collections.<String, Object>singletonMap("runtimeDeobfuscationEnabled", obfuscated));
		// Only the transformers are used; FML also runs the plugin's setup class and reads its mod
		// container and access transformer.
		for (String transformer : plugin.getASMTransformerClass()) {
			transformers.add((IClassTransformer) loadClass(transformer).newInstance());
		}
	}

	public byte[] transform(String name, byte[] bytes) {
		for (IClassTransformer transformer : transformers) {
			bytes = transformer.transform(name, name, bytes);
		}
		return bytes;
	}

	@Override
	protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
		synchronized (getClassLoadingLock(name)) {
			Class<?> loaded = findLoadedClass(name);
			if (loaded != null) return loaded;
			for (String prefix : PARENT_FIRST) {
				if (name.startsWith(prefix)) return super.loadClass(name, resolve);
			}
			String path = name.replace('.', '/') + ".class";
			URL url = sources.findResource(path);
			if (url == null) url = getParent().getResource(path);
			if (url == null) throw new ClassNotFoundException(name);
			try (InputStream in = url.openStream()) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				for (int read; (read = in.read(buffer)) > 0;) out.write(buffer, 0, read);
				byte[] bytes = transform(name, out.toByteArray());
				return defineClass(name, bytes, 0, bytes.length);
			} catch (IOException e) {
				throw new ClassNotFoundException(name, e);
			}
		}
	}

	public static void main(String[] args) throws Exception {
		File jar = new File(args[0]), folder = new File(args[1]);
		String plugin;
		try (JarFile file = new JarFile(jar)) {
			plugin = file.getManifest().getMainAttributes().getValue("FMLCorePlugin");
		}
		Launch loader = new Launch(jar.toURI().toURL(), folder.toURI().toURL());
		loader.loadPlugin(plugin, args.length > 2 && args[2].equals("--obfuscated"));
		List<String> names = new ArrayList<String>();
		listClasses(folder, "", names);
		for (String name : names) {
			try {
				Class.forName(name, true, loader);
				System.out.println("Defined " + name);
			} catch (Throwable e) {
				System.out.println("Refused " + name + ": " + e);
			}
		}
	}

	private static void listClasses(File folder, String prefix, List<String> names) {
		File[] files = folder.listFiles();
		Arrays.sort(files);
		for (File file : files) {
			if (file.isDirectory()) listClasses(file, prefix + file.getName() + '.', names);
			else if (file.getName().endsWith(".class")) names.add(prefix + file.getName().substring(0, file.getName().length() - 6));
		}
	}
}
