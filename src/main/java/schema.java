/*
 * Builds an organization chart from numbered applet parameters and shows it as a scrollable JTree
 * under a title. init picks a look and feel, falling back twice, then reads picHeight and calls
 * creeazaArbore, which links each employee's node to its boss's node through a map keyed by id.
 * initGUI then runs on the event thread and installs a renderer that shows each employee's picture
 * or a shared default icon. Pictures load from "poze/" under the code base and are scaled down to
 * picHeight.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.HashMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JApplet;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.TreeSelectionModel;

public class schema extends JApplet {

	/**
	 * Created by creeazaArbore, so init must call it before setting the row height or selection
	 * mode.
	 */
	private JTree arb;
	/**
	 * Maximum height in pixels of displayed pictures: 30 by default, and zero or negative values
	 * become 1.
	 */
	private int picHeight;

	@Override
	public void init() {
		try {
			UIManager.setLookAndFeel(
					"com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
		} catch (Exception e) {
			System.err.println("Nu am putut incarca template-ul specific Windows, incerc sa incarc template-ul corespunzator sistemului de operare curent");
			try {
				UIManager.setLookAndFeel(UIManager.
						getSystemLookAndFeelClassName());
			} catch (Exception ex) {
				System.err.println("Nu am putut incarca template-ul specific sistemului "
								+ "de operare curent, incerc sa incarc template-ul "
								+ "specific Java");
				try {
					UIManager.setLookAndFeel(UIManager.
							getCrossPlatformLookAndFeelClassName());
				} catch (Exception exc) {
					System.err.println("Nu am putut incarca template-ul specific Java. " +
							"Aceasta era ultima varianta; probabil ca versiunea Java " +
							"instalata este corupta.");
				} 
			}
		}
		// A non-numeric value makes parseInt throw out of init.
		if (this.getParameter("picHeight") != null) {
			picHeight = Integer.parseInt(this.getParameter("picHeight"));
			if (picHeight <= 0)
				picHeight = 1;
		} else
			picHeight = 30;
		// Must come after picHeight is set, because the Angajat constructors scale pictures
		// against it.
		creeazaArbore();
		// Rows are never shorter than 30 pixels: picHeight 1 gives 30 and picHeight 50 gives 50.
		if (picHeight > 30)
			arb.setRowHeight(picHeight);
		else
			arb.setRowHeight(30);
		arb.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		try {
			// invocam crearea interfetei grafice in firul de executie pentru GUI
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					initGUI();
				}
			});
		} catch (Exception e) {
			System.err.println("Interfata grafica nu a putut fi initializata");
		}
	}
	
	private void initGUI() {
		// A missing or unreadable default picture becomes a 1x1 image, so the renderer always has
		// an icon.
		Image angajatImg = citesteImagine(getParameter("pozaAngajat"));
		if (angajatImg == null)
			angajatImg = new BufferedImage(1, 1, BufferedImage.TYPE_BYTE_BINARY);
		arb.setCellRenderer(new MyRenderer(new ImageIcon(angajatImg)));
		JScrollPane foaie = new JScrollPane(arb);
		JLabel titlu = new JLabel("<html><b style=\"font-size:18px; font-weight: bold\">Schema organizatiei</b></html>", JLabel.CENTER);
		Container cp = getContentPane();
		titlu.setOpaque(true);
		titlu.setBackground(Color.white);
		cp.setLayout(new BorderLayout());
		cp.add(titlu, BorderLayout.NORTH);
		cp.add(foaie, BorderLayout.CENTER);
	}
	
	private void creeazaArbore() {
		// If nrAng is missing or unparsable, n stays 0, no node is made and the empty-data JTree
		// is used.
		int i = 1, n = 0;
		DefaultMutableTreeNode vf = null;
		HashMap<Integer, DefaultMutableTreeNode> hm = new HashMap<Integer, DefaultMutableTreeNode>();
		if (this.getParameter("nrAng") != null)
			try {
				n = Integer.parseInt(this.getParameter("nrAng"));
			} catch (Exception excep) {
				n = 0;
			}
		for (; i <= n; i++) {
			String nume = getParameter("ang" + i + "nume");
			String functie = getParameter("ang" + i + "functie");
			String imagine = getParameter("ang" + i + "imagine");
			// Every angXid and angXsefDirect up to nrAng must be present and numeric, or this
			// throws.
			int id = new Integer(getParameter("ang" + i + "id"));
			int sefDirect = new Integer(getParameter("ang" + i +"sefDirect"));
			DefaultMutableTreeNode fiu;
			// A boss may be named before its own entry, so the placeholder node made for it is
			// filled in here and keeps the children it already has.
			if (hm.containsKey(id)) {
				fiu = hm.get(id);
				((Angajat)fiu.getUserObject()).setAngajat(nume, functie, imagine);
			}	else {
				fiu = new DefaultMutableTreeNode(new Angajat(nume, functie, imagine));
				hm.put(id, fiu);
			}
			DefaultMutableTreeNode tata;
			if (hm.containsKey(sefDirect))
				tata = hm.get(sefDirect);
			else {
				tata = new DefaultMutableTreeNode(new Angajat());
				hm.put(sefDirect, tata);
			}
			// add detaches fiu from any earlier parent. For example, ang1 with id 1 and sefDirect
			// 0 goes under a placeholder node 0, which is never shown.
			tata.add(fiu);
			// The first employee's node becomes the root, so only its descendants are displayed.
			if (i == 1)
				vf = fiu;
		}
		if (vf != null)
			arb = new JTree(vf);
		else
			arb = new JTree();
	}
	
	private Image citesteImagine(String imagine) {
		BufferedImage img = null;
		try {			
			img = ImageIO.read(
					new URL(getCodeBase(), "poze/" + imagine));
			// If no reader handles the file, read returns null and getHeight throws, which lands
			// in the catch. With picHeight 30, a 60-pixel-high image is scaled to 30 high and
			// keeps its proportions.
			if (img.getHeight() <= picHeight)
				return img;
			else
				return img.getScaledInstance(-1, picHeight, Image.SCALE_FAST);
		} catch (Exception e) {
			// A null or blank name fails quietly, because that employee simply has no picture.
			if ((imagine != null) && (!imagine.trim().equals("")))
				System.err.println("Nu am putut citi fisierul-imagine poze/" + imagine);
		}
		// Null here makes callers fall back to the default icon.
		return img;
	}
	
	public String getAppletInfo() {
		return "Title: Schema organizatiei unei companii  \n" +
			   "Author: Ion Popescu  \n" +
		       "Acest applet foloseste Java Runtime Environment versiunea 6 sau mai noua. ";
	}
	
	/**
	 * In the angX names, X stands for the employee's 1-based order number.
	 */
	public String[][] getParameterInfo() {
		String[][] paramInfo =
			{{"picHeight", "int: 0-maxint", "inaltimea la care vor fi afisate pozele angajatilor"}, 
			 {"pozaAngajat", "String: fisier imagine", "Fisierul ce contine imaginea ce va fi"
			 		+ " afisata in cazul in care unui angajat nu-i este asociata o imagine proprie"},
			 {"nrAng", "int: 1-maxint", "numarul de angajati ai companiei (ce vor fi afisati). " +
			 		"In continuare vor fi trimise ca parametri informatiile celor nrAng angajati. " + 
			 		"In numele acestor parametri X va fi inlocuit cu nr de ordine al angajatului " + 
			 		"(incepand cu 1)"},
			 {"angXnume", "String", "numele angajatului X"},
			 {"angXfunctie", "String", "functia angajatului X"},
			 {"angXimagine", "String: fisier imagine", "imaginea asociata angajatului X"},
			 {"angXid", "int", "id-ul asociat angajatului X in arborele organizatiei"},
			 {"angXsefDirect", "int", "id-ul asociat sefului direct al angajatului X"
			 		+ " in arborele organizatiei"}};
		return paramInfo;
	}

	/**
	 * toString supplies the node label: the name on one line and the job in bold below it.
	 */
	private class Angajat {
		public String nume;
		public String functie;
		public Image imagine;
		
		/**
		 * Used for a boss whose id is referenced before that boss's own entry.
		 */
		public Angajat() {
			nume = "";
			functie = "";
			imagine = null;
		}
		
		public Angajat(String nume, String functie, String imagine) {
			this.nume = nume;
			this.functie = functie;
			this.imagine = citesteImagine(imagine);
		}
		
		public void setAngajat(String nume, String functie, String imagine) {
			this.nume = nume;
			this.functie = functie;
			this.imagine = citesteImagine(imagine);
		}
		
		public String toString() {
			return "<html>" + nume + "<br><b>" + functie + "</b></html>";
		}
	}
	
	private class MyRenderer extends DefaultTreeCellRenderer {
		private ImageIcon angajatIcon;
		public MyRenderer(ImageIcon angajatIcon) {
			this.angajatIcon = angajatIcon;
		}
		public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, 
		          boolean expanded, boolean leaf, int row, boolean hasFocus) {
			super.getTreeCellRendererComponent(tree, value, sel, expanded,
			        leaf, row, hasFocus);
			// The tree built with no employees holds plain strings, which keep the default icon
			// and text.
			DefaultMutableTreeNode nod = (DefaultMutableTreeNode)value;
			// arborele implicit (fara angajati) contine noduri care nu sunt Angajat
			if (!(nod.getUserObject() instanceof Angajat))
				return this;
			Angajat ang = (Angajat)nod.getUserObject();
			// A new ImageIcon is built on every render call for an employee with a picture.
			if (ang.imagine != null)
				setIcon(new ImageIcon(ang.imagine));
			else
				setIcon(angajatIcon);
			return this;
		}
	}
	
}
