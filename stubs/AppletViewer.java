/*
 * Stand-in for the applet host (a browser's Java plug-in or the JDK's appletviewer), which JDK 17
 * no longer has. It does the host's part and no more: it reads the first <applet> tag of an HTML
 * page and the <param> tags inside it, loads the class that code names from the classpath, gives
 * it an AppletStub, shows it in a JFrame, calls init() and start(), and prints the applet's info.
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

public class AppletViewer {

	private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
			Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
	private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
	private static final Pattern ATTRIBUTE = Pattern.compile(
			"([\\w-]+)\\s*=\\s*(?:\"([^\"]*)\"|'([^']*)'|([^\\s\"'>]+))");

	public static void main(String[] args) throws Exception {
		start(args[0]);
	}

	/** Loads the applet of the page at the given path, shows it and returns it started. */
	public static Applet start(String path) throws Exception {
		File page = new File(path).getAbsoluteFile();
		Matcher tag = APPLET.matcher(new String(Files.readAllBytes(page.toPath()), StandardCharsets.UTF_8));
		if (!tag.find())
			throw new IllegalArgumentException("Pagina nu contine niciun tag <applet>: " + path);
		Map<String, String> attributes = attributes(tag.group(1));
		Map<String, String> parameters = new HashMap<String, String>();
		Matcher param = PARAM.matcher(tag.group(2));
		while (param.find()) {
			Map<String, String> p = attributes(param.group(1));
			parameters.put(p.get("name").toLowerCase(), p.get("value"));
		}
		Applet applet = (Applet) Class.forName(attributes.get("code").replaceFirst("\\.class$", ""))
				.getDeclaredConstructor().newInstance();
		URL documentBase = page.toURI().toURL();
		URL codeBase = page.getParentFile().toURI().toURL();
		applet.setStub(new AppletStub() {
			public boolean isActive() {
				return true;
			}
			public URL getDocumentBase() {
				return documentBase;
			}
			public URL getCodeBase() {
				return codeBase;
			}
			public String getParameter(String name) {
				return parameters.get(name.toLowerCase());
			}
			public AppletContext getAppletContext() {
				return null;
			}
			public void appletResize(int width, int height) {
			}
		});
		SwingUtilities.invokeAndWait(() -> {
			JFrame frame = new JFrame(attributes.get("code"));
			frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
			frame.add(applet);
			frame.setSize(Integer.parseInt(attributes.get("width")), Integer.parseInt(attributes.get("height")));
			frame.setVisible(true);
		});
		// init() and start() run on this thread, which is not the event-dispatch thread.
		applet.init();
		applet.start();
		SwingUtilities.invokeAndWait(applet::validate);
		System.out.println(applet.getAppletInfo());
		for (String[] row : applet.getParameterInfo())
			System.out.println(String.join(" -- ", row));
		return applet;
	}

	private static Map<String, String> attributes(String text) {
		Map<String, String> attributes = new HashMap<String, String>();
		Matcher m = ATTRIBUTE.matcher(text);
		while (m.find())
			attributes.put(m.group(1).toLowerCase(),
					m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4));
		return attributes;
	}
}
