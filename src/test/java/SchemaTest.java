/*
 * Tests the applet named schema end to end through AppletViewer.start, which reads the applet and
 * param tags of an HTML page; each test writes such a page with porneste, starts it and inspects
 * the Swing components it builds. Before each test, standard output and error are redirected into
 * in-memory buffers, and after it they are restored, so tests can check what the host and the
 * applet print. gaseste searches the component tree depth-first for the JTree and JLabel, and
 * radacina reads the tree's root node, whose toString is the HTML label being checked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;
import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.tree.TreeNode;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/** Starts the applet through the host stand-in, as a user does, and reads its components. */
public class SchemaTest {

	/**
	 * Gives each test its own folder, which holds pagina.html and, from poza, the poze subfolder
	 * beside it.
	 */
	@Rule
	public TemporaryFolder dosar = new TemporaryFolder();
	/**
	 * Keeps the real streams so restaureaza can put them back; otherwise later tests and the
	 * runner would lose console output.
	 */
	private final PrintStream out = System.out, err = System.err;
	private final ByteArrayOutputStream iesire = new ByteArrayOutputStream(), erori = new ByteArrayOutputStream();

	@Before
	public void captureaza() {
		// Autoflush makes each println reach the buffer before the assertions read it.
		System.setOut(new PrintStream(iesire, true));
		System.setErr(new PrintStream(erori, true));
	}

	@After
	public void restaureaza() {
		System.setOut(out);
		System.setErr(err);
	}

	@Test
	public void paginaExemplu() throws Exception {
		assertEquals("<html>Maria Ionescu<br><b>Director general</b></html>",
				radacina(AppletViewer.start("web/index.html")).toString());
	}

	@Test
	public void schemaOrganizatiei() throws Exception {
		// Bogdan's chief is Carmen (id 2), who reports to Ana. Dan reuses Dana's id 4, and the
		// assertions expect him nowhere in the tree.
		TreeNode vf = radacina(porneste(new String[] {"Ana|Director||1|0", "Bogdan|Programator||3|2",
				"Carmen|Manager||2|1", "Dan|Tester||4|2", "Dana|Analist||4|1"}));
		assertEquals("<html>Ana<br><b>Director</b></html>", vf.toString());
		assertEquals(2, vf.getChildCount());
		TreeNode carmen = vf.getChildAt(0);
		assertEquals("<html>Carmen<br><b>Manager</b></html>", carmen.toString());
		assertEquals(1, carmen.getChildCount());
		assertEquals("<html>Bogdan<br><b>Programator</b></html>", carmen.getChildAt(0).toString());
		assertEquals("<html>Dana<br><b>Analist</b></html>", vf.getChildAt(1).toString());
		assertEquals(0, vf.getChildAt(1).getChildCount());
	}

	@Test
	public void poze() throws Exception {
		poza("inalta.png", 40, 120);
		poza("mica.png", 20, 30);
		poza("angajat.png", 7, 9);
		// With picHeight 30, the 40x120 image is expected as 10x30 (40*30/120 = 10) and the 20x30
		// one is unchanged. Carmen has no image and Dan's file is missing, so both are expected to
		// show the 7x9 pozaAngajat image.
		JTree arb = gaseste(porneste(new String[] {"Ana|Director|inalta.png|1|0", "Bogdan|Programator|mica.png|2|1",
				"Carmen|Manager||3|1", "Dan|Tester|lipsa.png|4|1"}, "picHeight", "30", "pozaAngajat", "angajat.png"),
				JTree.class);
		TreeNode vf = (TreeNode) arb.getModel().getRoot();
		assertIcon(10, 30, arb, vf);
		assertIcon(20, 30, arb, vf.getChildAt(0));
		assertIcon(7, 9, arb, vf.getChildAt(1));
		assertIcon(7, 9, arb, vf.getChildAt(2));
		// The root's parent is null, and the renderer is still expected to give it the default
		// icon.
		assertIcon(7, 9, arb, vf.getParent());
		assertTrue(erori.toString().contains("Nu am putut citi fisierul-imagine poze/lipsa.png"));
	}

	@Test
	public void inaltimeRand() throws Exception {
		// A missing picHeight or 10 yields rows of 30, while 50 yields 50.
		assertEquals(30, gaseste(porneste(new String[0]), JTree.class).getRowHeight());
		assertEquals(30, gaseste(porneste(new String[0], "picHeight", "10"), JTree.class).getRowHeight());
		assertEquals(50, gaseste(porneste(new String[0], "picHeight", "50"), JTree.class).getRowHeight());
	}

	@Test
	public void faraAngajati() throws Exception {
		// Covers both an absent nrAng and a non-numeric one.
		for (Applet applet : new Applet[] {porneste(new String[0]), porneste(new String[0], "nrAng", "x")}) {
			assertEquals("JTree", radacina(applet).toString());
			assertTrue(gaseste(applet, JLabel.class).getText().contains("Schema organizatiei"));
		}
	}

	@Test
	public void informatiiGazda() throws Exception {
		porneste(new String[0]);
		String text = iesire.toString();
		assertTrue(text.contains("Title: Schema organizatiei unei companii"));
		for (String parametru : new String[] {"picHeight", "pozaAngajat", "nrAng", "angXnume", "angXfunctie",
				"angXimagine", "angXid", "angXsefDirect"})
			assertTrue(parametru, text.contains("\n" + parametru + " -- "));
	}

	/** Writes a page with the given name/value params and employees "nume|functie|imagine|id|sefDirect". */
	private Applet porneste(String[] angajati, String... parametri) throws Exception {
		StringBuilder pagina = new StringBuilder("<applet code=\"schema.class\" width=\"300\" height=\"200\">\n");
		for (int i = 0; i < parametri.length; i += 2)
			pagina.append(param(parametri[i], parametri[i + 1]));
		// nrAng is written only when there are employees, so faraAngajati can omit it or pass its
		// own.
		if (angajati.length > 0)
			pagina.append(param("nrAng", "" + angajati.length));
		String[] campuri = {"nume", "functie", "imagine", "id", "sefDirect"};
		for (int i = 0; i < angajati.length; i++) {
			// The limit of -1 keeps trailing empty fields, so every entry yields five values.
			// Empty values write no param at all, so the applet sees them as absent.
			String[] valori = angajati[i].split("\\|", -1);
			for (int j = 0; j < campuri.length; j++)
				if (!valori[j].isEmpty())
					pagina.append(param("ang" + (i + 1) + campuri[j], valori[j]));
		}
		File fisier = new File(dosar.getRoot(), "pagina.html");
		Files.write(fisier.toPath(), (pagina + "</applet>").getBytes(StandardCharsets.UTF_8));
		return AppletViewer.start(fisier.getPath());
	}

	private static String param(String nume, String valoare) {
		return "<param name=\"" + nume + "\" value=\"" + valoare + "\">\n";
	}

	private void poza(String nume, int latime, int inaltime) throws Exception {
		File poze = new File(dosar.getRoot(), "poze");
		poze.mkdir();
		// Blank images are enough because only their dimensions are checked.
		ImageIO.write(new BufferedImage(latime, inaltime, BufferedImage.TYPE_INT_RGB), "png", new File(poze, nume));
	}

	private static TreeNode radacina(Applet applet) {
		return (TreeNode) gaseste(applet, JTree.class).getModel().getRoot();
	}

	private static void assertIcon(int latime, int inaltime, JTree arb, Object nod) {
		// Renders the node as an unselected, collapsed leaf in row 0 and reads the icon from the
		// returned label.
		Icon icon = ((JLabel) arb.getCellRenderer().getTreeCellRendererComponent(arb, nod, false, false, true, 0, false))
				.getIcon();
		// Width and height are compared as one string, so a failure shows both values.
		assertEquals(latime + "x" + inaltime, icon.getIconWidth() + "x" + icon.getIconHeight());
	}

	/**
	 * Returns the first match in component order, searching each container before its later
	 * siblings, or null if nothing matches.
	 */
	private static <T> T gaseste(Container container, Class<T> tip) {
		for (Component c : container.getComponents()) {
			if (tip.isInstance(c))
				return tip.cast(c);
			if (c instanceof Container) {
				T gasit = gaseste((Container) c, tip);
				if (gasit != null)
					return gasit;
			}
		}
		return null;
	}
}
