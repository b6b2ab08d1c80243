/*
 * Generates a random universe: a grid of sectors, each given a race from its neighbours and filled
 * with stations, docks, ships, asteroids, suns, planets, nebulas and hidden extras, then joined by
 * gates. All tuning values are static fields, edited in the modal dialog the constructor opens, so
 * they persist between instances and apply to the next run. randomizeUniverse runs three worker
 * threads one after another behind a modal progress dialog: sector generation, gate creation and
 * storing. Between them, on the calling thread, it adds a goner temple if none was placed, adds
 * hidden sectors and names every sector. randomizeSector(Sector) reuses the content step for one
 * existing sector, and moveOverlapping pushes apart objects that sit too close before a sector is
 * kept.
 */
package honk.x2.modding;

import honk.x2.modding.views.GateCreator;
import honk.x2.modding.xobjects.Asteroid;
import honk.x2.modding.xobjects.Dock;
import honk.x2.modding.xobjects.Gate;
import honk.x2.modding.xobjects.Nebula;
import honk.x2.modding.xobjects.Planet;
import honk.x2.modding.xobjects.Sector;
import honk.x2.modding.xobjects.Ship;
import honk.x2.modding.xobjects.Special;
import honk.x2.modding.xobjects.Station;
import honk.x2.modding.xobjects.Sun;
import honk.x2.modding.xobjects.Universe;
import honk.x2.modding.xobjects.XObject;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

public class Randomizer {

	/**
	 * Grid width and height; randomizeSectors allocates Sector[xSize][ySize] and every grid loop
	 * walks x over the first index.
	 */
	private static int xSize, ySize;
	/**
	 * Expected number of sectors: each cell is filled with chance sectorCount / (xSize * ySize),
	 * 180 / 300 = 0.6 by default, so the real count varies from run to run.
	 */
	private static int sectorCount;
	/**
	 * Upper bounds for stations per sector: addStations draws floor(random * count), so a count of
	 * 7 yields 0 to 6 stations of that kind.
	 */
	private static int stationEnergyCount, stationFoodCount, stationMiningCount,
			stationMilitaryCount, stationTechCount,
			stationHighTechCount, stationEnemyCount,
			stationXenonEnergyPerShipyard; 
	/**
	 * shipCount sets the small-ship range per sector; asteroidCount and asteroidYield scale the
	 * normally distributed asteroid number and amount in addAsteroids.
	 */
	private static int shipCount, asteroidCount, asteroidYield; 
	/**
	 * nividiumProb is the chance that an asteroid in a race 14 sector, or a secret asteroid,
	 * becomes type 2; oreSilicium is the share of mining station slots drawn from getOreMines
	 * rather than getSiliconMines, and the chance that an ordinary asteroid gets type 0 rather
	 * than 1.
	 */
	private static double nividiumProb, oreSilicium; 
	private static int sunCount, nebulaCount, planetCount;
	/**
	 * Number of cap ship rolls made in each race 6 or 7 sector; races 1 to 5, and race 8 with
	 * strong pirates, get a single roll instead.
	 */
	private static int enemyCapShips; 
	private static double gonerTempleProb, khaakSecondStationProb,
		shipyardProb, equipmentProb, xenonStationProb, pirateBaseProb;
	private static double m1Prob, m2Prob, tlProb, m6Prob;
	private static double ffProb, fnProb; 
	/**
	 * Factor applied to the y coordinate in getCoords before the sphere test, so near objects lie
	 * in a flattened slab; 0.4 keeps |y| within 40 percent of the radius.
	 */
	private static double yEcliptic;
	private static double gateProb;
	/**
	 * Drives the secret content: it widens the spread of the secret roll, caps how many secret
	 * items are drawn, sets how many specials a special roll adds and scales nividium yield by
	 * secrecy / 5; zero turns secrets off.
	 */
	private static double secrecy;
	/**
	 * Chance that randomizeSectorRace adds the rarest race as an extra candidate beside the
	 * neighbours' races.
	 */
	private static double raceRandomness;
	/**
	 * Multiplier applied once to minDist, minDistFar, farDist and maxDist when the settings dialog
	 * closes; midDist is left unscaled.
	 */
	private static double sizeFactor;
	/**
	 * Distances in sector coordinate units: maxDist is the diameter of the near sphere used by
	 * getCoords, midDist and farDist bound the outer shells, and minDist and minDistFar are the
	 * spacings moveOverlapping enforces.
	 */
	private static long maxDist, midDist, farDist, minDist, minDistFar;
	/**
	 * One unseeded generator shared by the calling thread and the worker threads; every random
	 * draw in a run comes from it.
	 */
	private static Random rnd = new Random(); 
	
	/**
	 * Restores every setting, piratesStrong included; the static initializer calls it once at
	 * class load and the Reset button calls it again.
	 */
	private static void setDefaultValues() {
		xSize = 20;
		ySize = 15;
		sectorCount = 180;
		stationEnergyCount = 7;
		stationFoodCount = 12;
		stationMiningCount = 5;
		stationMilitaryCount = 5;
		stationTechCount = 6;
		stationHighTechCount = 5;
		stationEnemyCount = 4;
		stationXenonEnergyPerShipyard = 10;
		shipCount = 15;
		asteroidCount = 50;
		asteroidYield = 100;
		nividiumProb = 0.1;
		oreSilicium = 0.66;
		sunCount = 2;
		nebulaCount = 5;
		planetCount = 4;
		enemyCapShips = 10;
		gonerTempleProb = 0.01;
		khaakSecondStationProb = 0.5;
		shipyardProb = 0.1;
		equipmentProb = 0.1;
		xenonStationProb = 0.67;
		pirateBaseProb = 0.1;
		m1Prob = 0.1;
		m2Prob = 0.15;
		tlProb = 0.15;
		m6Prob = 0.2;
		ffProb = 0.3;
		fnProb = 0.3;
		yEcliptic = 0.4;
		gateProb = 0.9;
		secrecy = 5;
		raceRandomness = 0.2;
		sizeFactor = 1;
		maxDist = 22200000;
		midDist = 33300000;
		farDist = 666000000;
		minDist = 1100000;
		minDistFar = 143000000;
        piratesStrong = false;
	}
	
	JDialog randomizer;
	JPanel center;
	Frame parent;
	
	/**
	 * Builds and shows the settings dialog. Because the dialog is modal, setVisible(true) blocks
	 * here until OK hides it, and only then is sizeFactor applied; the close box does nothing, so
	 * OK is the only way out. Each confirmed entry goes straight into its static field.
	 */
	public Randomizer(Frame parent) {
		this.parent = parent;
		randomizer = new JDialog(parent, Messages.getString("Randomizer.title"), true);//$NON-NLS-1$
		Container panel = randomizer.getContentPane();
		panel.setLayout(new BorderLayout());
		
		JPanel south = new JPanel(new FlowLayout());
		
		JButton okbt = new JButton(Messages.getString("Randomizer.OKButton")); //$NON-NLS-1$
		south.add(okbt);
		okbt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Hiding releases the blocked setVisible call in the constructor, which then goes
				// on to apply sizeFactor.
				randomizer.setVisible(false);
			}
		});
		
		JButton resetbt = new JButton(Messages.getString("Randomizer.ResetButton")); //$NON-NLS-1$
		south.add(resetbt);
		resetbt.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Resetting the statics alone would leave the old text in the fields, so the rows
				// are rebuilt from the new values and the panel is laid out again.
				setDefaultValues();
				center.removeAll();
				addValueSetters(center);
				center.revalidate();
			}
		});
		
		// Zero rows and three columns: each setter adds exactly three components, so every setting
		// fills one row.
		center = new JPanel(new GridLayout(0, 3));
		JScrollPane centerSP = new JScrollPane(center);
		addValueSetters(center);
		
		panel.add(south, "South"); //$NON-NLS-1$
		panel.add(centerSP, "Center"); //$NON-NLS-1$
		
		
		randomizer.setSize(700, 400);
		randomizer.setLocation(50, 50);
		randomizer.setDefaultCloseOperation(JDialog.DO_NOTHING_ON_CLOSE);
		randomizer.setVisible(true);
		// sizeFactor multiplies these distances; at 2, minDist 1,100,000 becomes 2,200,000. They
		// keep the factor, so it goes back to 1 and the next dialog does not apply it again.
		minDist = (long) (minDist * sizeFactor);
		minDistFar = (long) (minDistFar * sizeFactor);
		farDist = (long) (farDist * sizeFactor);
		maxDist = (long) (maxDist * sizeFactor);
		sizeFactor = 1;
	}

	/**
	 * Adds one row per setting, in display order. The xSize text labels the row that sets ySize,
	 * with range 1 to 15, and the ySize text labels the row that sets xSize, with range 1 to 20;
	 * TFListener pairs them the same way. A max of -1 marks the distance rows as unbounded.
	 */
	private void addValueSetters(JPanel center) {
		addValueSetterTo(center, Messages.getString("Randomizer.sectorCount"), sectorCount, 0, 300); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.xSize"), ySize, 1, 15); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.ySize"), xSize, 1, 20); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.stationEnergyCount"), stationEnergyCount, 0, 100); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.stationFoodCount"), stationFoodCount, 0, 100); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.stationMiningCount"), stationMiningCount, 0, 100); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.stationMilitaryCount"), stationMilitaryCount, 0, 100); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.stationTechCount"), stationTechCount, 0, 100); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.stationHighTechCount"), stationHighTechCount, 0, 100); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.stationEnemyCount"), stationEnemyCount, 0, 100); //$NON-NLS-1$

		addValueSetterTo(center, Messages.getString("Randomizer.stationXenonEnergyPerShipyard"), stationXenonEnergyPerShipyard, 0, 100); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.shipCount"), shipCount, 0, 250); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.asteroidCount"), asteroidCount, 0, 150); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.asteroidYield"), asteroidYield, 0, 1000); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.nividiumProb"), nividiumProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.oreSilicium"), oreSilicium, 0, 1); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.sunCount"), sunCount, 0, 10); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.nebulaCount"), nebulaCount, 0, 500); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.planetCount"), planetCount, 0, 10); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.enemyCapShips"), enemyCapShips, 0, 250); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.gonerTempleProb"), gonerTempleProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.khaakSecondStationProb"), khaakSecondStationProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.shipyardProb"), shipyardProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.equipmentProb"), equipmentProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.xenonStationProb"), xenonStationProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.pirateBaseProb"), pirateBaseProb, 0, 1); //$NON-NLS-1$

		addValueSetterTo(center, Messages.getString("Randomizer.m1Prob"), m1Prob, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.m2Prob"), m2Prob, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.tlProb"), tlProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.m6Prob"), m6Prob, 0, 1); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.ffProb"), ffProb, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.fnProb"), fnProb, 0, 1); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.yEcliptic"), yEcliptic, 0, 1); //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.gateProb"), gateProb, 0, 1); //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.secrecy"), secrecy, 0, 100);  //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.raceRandomness"), raceRandomness, 0, 1);  //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.sizeFactor"), sizeFactor, 0.1, 100);  //$NON-NLS-1$
		
		addValueSetterTo(center, Messages.getString("Randomizer.maxDist"),  maxDist, 1, -1);  //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.midDist"),  midDist, 1, -1);  //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.farDist"),  farDist, 1, -1);  //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.minDist"),  minDist, 1, -1);  //$NON-NLS-1$
		addValueSetterTo(center, Messages.getString("Randomizer.minDistFar"),  minDistFar, 1, -1);  //$NON-NLS-1$
        addValueSetterTo(center, Messages.getString("Randomizer.piratesStrong"),  piratesStrong);  //$NON-NLS-1$
	}
	
	/**
	 * Builds one double row: name label, editable text field, and a panel holding the
	 * current-value label and a range label. The current-value label is what TFListener overwrites
	 * on a valid entry and copies back into the field on an invalid one. sizeFactor shows "[0.1 :
	 * 1.0 : 100.0]".
	 */
	private void addValueSetterTo(JPanel center, String name, double value, double min, double max) {
		center.add(new JLabel(name));
		JTextField tf = (JTextField) center.add(new JTextField(String.valueOf(value)));
		JPanel panel = (JPanel) center.add(new JPanel(new FlowLayout()));
		JLabel valueLabel = (JLabel) panel.add(new JLabel(String.valueOf(value)));
		String minStr = min != -1 ? String.valueOf(min) : ".."; //$NON-NLS-1$
		String maxStr = max != -1 ? String.valueOf(max) : ".."; //$NON-NLS-1$
		panel.add(new JLabel(new StringBuffer("[").append(min).append(" : ").append(value).append(" : ").append(maxStr).append("]").toString())); //$NON-NLS-1$
		tf.addActionListener(new TFListener());
		putProperties(tf, name, min, max, valueLabel, "double"); //$NON-NLS-1$
	}

	/**
	 * Same row layout for int settings; the field is tagged "integer", so TFListener truncates an
	 * entry such as 12.7 to 12.
	 */
	private void addValueSetterTo(JPanel center, String name, int value, int min, int max) {
		center.add(new JLabel(name));
		JTextField tf = (JTextField) center.add(new JTextField(String.valueOf(value)));
		JPanel panel = (JPanel) center.add(new JPanel(new FlowLayout()));
		JLabel valueLabel = (JLabel) panel.add(new JLabel(String.valueOf(value)));
		String minStr = min != -1 ? String.valueOf(min) : ".."; //$NON-NLS-1$
		String maxStr = max != -1 ? String.valueOf(max) : ".."; //$NON-NLS-1$
		panel.add(new JLabel(new StringBuffer("[").append(min).append(" : ").append(value).append(" : ").append(maxStr).append("]").toString())); //$NON-NLS-1$
		tf.addActionListener(new TFListener());
		putProperties(tf, name, min, max, valueLabel, "integer"); //$NON-NLS-1$
	}

	/**
	 * Same row layout for long settings such as the distances; the order of putProperties and
	 * addActionListener does not matter, because the properties are read only when the listener
	 * fires. maxDist shows "[1 : 22200000 : ..]", the max side printed as ".." because it is -1.
	 */
	private void addValueSetterTo(JPanel center, String name, long value, long min, long max) {
		center.add(new JLabel(name));
		JTextField tf = (JTextField) center.add(new JTextField(String.valueOf(value)));
		JPanel panel = (JPanel) center.add(new JPanel(new FlowLayout()));
		JLabel valueLabel = (JLabel) panel.add(new JLabel(String.valueOf(value)));
		String minStr = min != -1 ? String.valueOf(min) : ".."; //$NON-NLS-1$
		String maxStr = max != -1 ? String.valueOf(max) : ".."; //$NON-NLS-1$
		panel.add(new JLabel(new StringBuffer("[").append(min).append(" : ").append(value).append(" : ").append(maxStr).append("]").toString())); //$NON-NLS-1$
		putProperties(tf, name, min, max, valueLabel, "long"); //$NON-NLS-1$
		tf.addActionListener(new TFListener());
	}
	
	/**
	 * Stores on the field itself what TFListener needs: the localized name that selects the target
	 * setting, the bounds boxed as Double (int and long bounds are widened), the value label, and
	 * a type key whose mere presence tells how to format the value.
	 */
	private void putProperties(JTextField tf, String name, double min, double max, JLabel label, String type) {
		tf.putClientProperty("name", name); //$NON-NLS-1$
		tf.putClientProperty("min", new Double(min)); //$NON-NLS-1$
		tf.putClientProperty("max", new Double(max)); //$NON-NLS-1$
		tf.putClientProperty("label", label); //$NON-NLS-1$
		tf.putClientProperty(type, ""); //$NON-NLS-1$
	}
	
	/**
	 * Builds a checkbox row: name label, checkbox set to the current value, and a label showing
	 * the value passed in. Only the name is stored, and TFListener's checkbox branch matches on
	 * it.
	 */
	private void addValueSetterTo(JPanel center, String name, boolean value) {
		center.add(new JLabel(name));
		JCheckBox cb = (JCheckBox) center.add(new JCheckBox(Messages.getString("Randomizer.enabled"), value));//$NON-NLS-1$
		center.add(new JLabel(new StringBuffer("  ").append(Messages.getString("Randomizer.default")).append(" ").append(value).toString()));//$NON-NLS-1$//$NON-NLS-2$
		cb.addActionListener(new TFListener());
		cb.putClientProperty("name", name); //$NON-NLS-1$
	}
	
	/**
	 * One listener class serves every row; it finds the setting through client properties on the
	 * event source instead of holding state of its own.
	 */
	private class TFListener implements ActionListener {
		TFListener() {
			super();
		}

		/**
		 * A text field fires on Enter. The text is parsed as a double whatever the row type,
		 * checked against the stored bounds, shown in the value label in the row's format, then
		 * written to the static field whose localized name matches. A checkbox writes its state to
		 * piratesStrong.
		 */
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() instanceof JTextField) {
				JTextField tf = (JTextField) e.getSource();
				String newVal = tf.getText();
				String name = (String) tf.getClientProperty("name"); //$NON-NLS-1$
				JLabel valueLabel = (JLabel) tf.getClientProperty("label"); //$NON-NLS-1$
				boolean isValid = true;
				try {
					double min = ((Double) tf.getClientProperty("min")).doubleValue(); //$NON-NLS-1$
					double max = ((Double) tf.getClientProperty("max")).doubleValue(); //$NON-NLS-1$
					// Parsing as a double lets int and long rows accept forms like 1e3, which
					// become 1000 after the casts below.
					double val = Double.parseDouble(newVal);
					// A bound of -1 means no bound on that side. An entry outside the range, such
					// as 1.5 for a probability, restores the last accepted text and changes
					// nothing.
					if ((min > val && min != -1) || (max < val && max != -1)) {
						tf.setText(valueLabel.getText());
						return;
					}
					// The three type checks are independent, but each setter calls putProperties
					// once with one type key, so only one branch runs.
					if (tf.getClientProperty("integer") != null) { //$NON-NLS-1$
						valueLabel.setText(String.valueOf((int)val));
					}
					if (tf.getClientProperty("long") != null) { //$NON-NLS-1$
						valueLabel.setText(String.valueOf((long)val));
					}
					if (tf.getClientProperty("double") != null) { //$NON-NLS-1$
						valueLabel.setText(String.valueOf(val));
					}
					
					// All three forms are computed; each setting below takes the one of its own
					// type, so an int setting gets the truncated value.
					int intVal = (int) val;
					long longVal = (long) val;
					double doubleVal = val;
					
					
					// The first chain covers the grid size and the second, separate chain covers
					// everything else. Names are compared with the localized strings, so the same
					// keys must be used here and in addValueSetters.
					if (Messages.getString("Randomizer.sectorCount").equals(name)) { //$NON-NLS-1$
						sectorCount = intVal;
					} else if (Messages.getString("Randomizer.xSize").equals(name)) { //$NON-NLS-1$
						ySize = intVal;
					} else if (Messages.getString("Randomizer.ySize").equals(name)) { //$NON-NLS-1$
						xSize = intVal;
					}
					
					
					if (Messages.getString("Randomizer.stationEnergyCount").equals(name)) { //$NON-NLS-1$
						stationEnergyCount = intVal;
					} else if (Messages.getString("Randomizer.stationFoodCount").equals(name)) { //$NON-NLS-1$
						stationFoodCount = intVal;
					} else if (Messages.getString("Randomizer.stationMiningCount").equals(name)) { //$NON-NLS-1$
						stationMiningCount = intVal;
					} else if (Messages.getString("Randomizer.stationMilitaryCount").equals(name)) { //$NON-NLS-1$
						stationMilitaryCount = intVal;
					} else if (Messages.getString("Randomizer.stationTechCount").equals(name)) { //$NON-NLS-1$
						stationTechCount = intVal;
					} else if (Messages.getString("Randomizer.stationHighTechCount").equals(name)) { //$NON-NLS-1$
						stationHighTechCount = intVal;
					} else if (Messages.getString("Randomizer.stationEnemyCount").equals(name)) { //$NON-NLS-1$
						stationEnemyCount = intVal;
					} else if (Messages.getString("Randomizer.stationXenonEnergyPerShipyard").equals(name)) { //$NON-NLS-1$
						stationXenonEnergyPerShipyard = intVal;
					} else if (Messages.getString("Randomizer.shipCount").equals(name)) { //$NON-NLS-1$
						shipCount = intVal;
					} else if (Messages.getString("Randomizer.asteroidCount").equals(name)) { //$NON-NLS-1$
						asteroidCount = intVal;
					} else if (Messages.getString("Randomizer.asteroidYield").equals(name)) { //$NON-NLS-1$
						asteroidYield = intVal;
					} else if (Messages.getString("Randomizer.nividiumProb").equals(name)) { //$NON-NLS-1$
						nividiumProb = doubleVal;
					} else if (Messages.getString("Randomizer.oreSilicium").equals(name)) { //$NON-NLS-1$
						oreSilicium = doubleVal;
					} else if (Messages.getString("Randomizer.sunCount").equals(name)) { //$NON-NLS-1$
						sunCount = intVal;
					} else if (Messages.getString("Randomizer.planetCount").equals(name)) { //$NON-NLS-1$
						planetCount = intVal;
					} else if (Messages.getString("Randomizer.nebulaCount").equals(name)) { //$NON-NLS-1$
						nebulaCount = intVal;
					} else if (Messages.getString("Randomizer.enemyCapShips").equals(name)) { //$NON-NLS-1$
						enemyCapShips = intVal;
					} else if (Messages.getString("Randomizer.gonerTempleProb").equals(name)) { //$NON-NLS-1$
						gonerTempleProb = doubleVal;
					} else if (Messages.getString("Randomizer.khaakSecondStationProb").equals(name)) { //$NON-NLS-1$
						khaakSecondStationProb = doubleVal;
					} else if (Messages.getString("Randomizer.shipyardProb").equals(name)) { //$NON-NLS-1$
						shipyardProb = doubleVal;
					} else if (Messages.getString("Randomizer.equipmentProb").equals(name)) { //$NON-NLS-1$
						equipmentProb = doubleVal;
					} else if (Messages.getString("Randomizer.xenonStationProb").equals(name)) { //$NON-NLS-1$
						xenonStationProb = doubleVal;
					} else if (Messages.getString("Randomizer.pirateBaseProb").equals(name)) { //$NON-NLS-1$
						pirateBaseProb = doubleVal;
					} else if (Messages.getString("Randomizer.m1Prob").equals(name)) { //$NON-NLS-1$
						m1Prob = doubleVal;
					} else if (Messages.getString("Randomizer.m2Prob").equals(name)) { //$NON-NLS-1$
						m2Prob = doubleVal;
					} else if (Messages.getString("Randomizer.tlProb").equals(name)) { //$NON-NLS-1$
						tlProb = doubleVal;
					} else if (Messages.getString("Randomizer.m6Prob").equals(name)) { //$NON-NLS-1$
						m6Prob = doubleVal;
					} else if (Messages.getString("Randomizer.ffProb").equals(name)) { //$NON-NLS-1$
						ffProb = doubleVal;
					} else if (Messages.getString("Randomizer.fnProb").equals(name)) { //$NON-NLS-1$
						fnProb = doubleVal;
					} else if (Messages.getString("Randomizer.yEcliptic").equals(name)) { //$NON-NLS-1$
						yEcliptic = doubleVal;
					} else if (Messages.getString("Randomizer.gateProb").equals(name)) { //$NON-NLS-1$
						gateProb = doubleVal;
					} else if (Messages.getString("Randomizer.secrecy").equals(name)) { //$NON-NLS-1$
						secrecy = doubleVal;
					} else if (Messages.getString("Randomizer.raceRandomness").equals(name)) { //$NON-NLS-1$
						raceRandomness = doubleVal;
					} else if (Messages.getString("Randomizer.sizeFactor").equals(name)) { //$NON-NLS-1$
						sizeFactor = doubleVal;
					} else if (Messages.getString("Randomizer.maxDist").equals(name)) { //$NON-NLS-1$
						maxDist = longVal;
					} else if (Messages.getString("Randomizer.midDist").equals(name)) { //$NON-NLS-1$
						midDist = longVal;
					} else if (Messages.getString("Randomizer.farDist").equals(name)) { //$NON-NLS-1$
						farDist = longVal;
					} else if (Messages.getString("Randomizer.minDist").equals(name)) { //$NON-NLS-1$
						minDist = longVal;
					} else if (Messages.getString("Randomizer.minDistFar").equals(name)) { //$NON-NLS-1$
						minDistFar = longVal;
					}
					
				} catch (NumberFormatException ex) {
					// Text that is not a number, such as "abc" or an empty field, also falls back
					// to the last accepted value.
					tf.setText(valueLabel.getText());
					return;
				}
			} else
			if (e.getSource() instanceof JCheckBox) {
				// The checkbox state is used as the new value directly; there is no range to
				// check.
				JCheckBox cb = (JCheckBox) e.getSource();
				String name = (String) cb.getClientProperty("name"); //$NON-NLS-1$
				boolean newVal = cb.isSelected();
				
				if (Messages.getString("Randomizer.piratesStrong").equals(name)) { //$NON-NLS-1$
					piratesStrong = newVal;
				}
			}
		}
	}

	/**
	 * Returns a new Universe filled by randomizeSectors; if no sector of race 1 to 5 was
	 * generated, no sectors are added to it.
	 */
	public Universe randomizeUniverse() {
		Universe univ = new Universe();
		randomizeSectors(univ);
		return univ;
	}
	


	/**
	 * Runs the three worker phases with the calling thread blocked in setVisible while each one
	 * works. Between phases it decides whether to go on, places a fallback goner temple, adds
	 * hidden sectors and names every sector. All phases share their results through the sectors
	 * array and the universe.
	 */
	private void randomizeSectors(Universe univ) {
		Sector sectors[][] = new Sector[xSize][ySize];
		
		// The bar covers two passes over the grid plus 10: generation reports 0 to xSize*ySize-1,
		// gate creation jumps to xSize*ySize+10, and storing climbs to 2*xSize*ySize+9. With 20 by
		// 15 the maximum is 610.
		progressBar = new JProgressBar(0, xSize*ySize*2 + 10);
		progressBar.setStringPainted(true);
		progressBar.setValue(0);
		// The dialog is modal, so each setVisible(true) below blocks this thread until the worker
		// thread hides it again. That is what keeps generation, gate creation and storing in
		// sequence. Every worker must end by hiding the dialog through hideProgress, which queues
		// the hide on the event thread, so it runs only once the dialog is open.
		progress = new JDialog(parent, Messages.getString("Randomizer.ProgressBar.title"), true); //$NON-NLS-1$
		progress.getContentPane().add(progressBar);
		progress.setSize(300, 150);

		// Fills the grid; the thread hides the dialog when done, which lets the setVisible below
		// return.
		Thread t = new SectorRandomizerThread(this, sectors, univ);
		t.setPriority(Thread.MIN_PRIORITY + 1);
		t.start();
		progress.setVisible(true);
		
		// the universe counts as empty if no sector belongs to one of the races 1 - 5
		boolean empty = true;
		// Stopping here matters: addRandomGonerTemple loops until it finds a sector of race 1 to
		// 5, and addGates loops until it finds any sector, so both need one to exist.
		for (int x = 0; x < sectors.length; x++)
			for (int y = 0; y < sectors[x].length; y++)
				if (sectors[x][y] != null && sectors[x][y].getIntAttribute("r") <= 5) //$NON-NLS-1$
					empty = false;
		
		if (empty)
			return;
		

		// noTemple is cleared whenever addDocks placed a temple during generation; otherwise one
		// is placed in a random sector of race 1 to 5.
		if (noTemple)
			addRandomGonerTemple(sectors);
		
		// Gate creation needs the complete grid, and runs before addUnknownSectors, so hidden
		// sectors get only the single gate that method makes for them.
		Thread t2 = new GateCreatorThread(this, sectors, univ);
		t2.setPriority(Thread.MIN_PRIORITY + 1);
		t2.start();
		progress.setVisible(true);
		
		// Runs on the calling thread after the gate dialog closes; setNames comes after it so the
		// hidden sectors are named too.
		addUnknownSectors(sectors, univ);
		setNames(sectors);
		 
		// Storing runs last, so moveOverlapping also sees the gates and objects added by all
		// earlier steps before the sectors enter the universe.
		Thread t3 = new SectorStorerThread(this, sectors, univ);
		t3.setPriority(Thread.MIN_PRIORITY + 1);
		t3.start();
		progress.setVisible(true);
	}

	/**
	 * Both lists are loaded from the classpath when the instance is created, one name per line.
	 */
	String mainNames[] = readNames("sectornames_main.txt"); //$NON-NLS-1$
	String subNames[] = readNames("sectornames_sub.txt"); //$NON-NLS-1$
	static int max;
	
	/**
	 * Splits the grid into blocks of 5 columns by 4 rows and gives each block a main name no other
	 * block uses. With 20 by 15 the blocks start at x 0, 5, 10, 15 and y 0, 4, 8, 12, so 16 main
	 * names are drawn.
	 */
	private void setNames(Sector[][] sectors) {
		HashMap usedMainNames = new HashMap();
		for (int x = 0; x < sectors.length; x+=5) {
			for (int y = 0; y < sectors[0].length; y+=4) {
				setNames(sectors, x, y, getRandomName(mainNames, usedMainNames));
			}
		}
	}

	/**
	 * Names every filled cell of the block starting at x0, y0 as the main name plus a sub name
	 * unique within the block; blocks at the grid edge are cut short by the bounds checks. Empty
	 * cells use no sub name, and the same text is set for each configured language.
	 */
	private void setNames(Sector[][] sectors, int x0, int y0, String mainName) {
		HashMap usedSubNames = new HashMap();
		for (int x = 0; x+x0 < sectors.length && x < 5; x++) {
			for (int y = 0; y+y0 < sectors[0].length && y < 4; y++) {
				if (sectors[x0+x][y0+y] != null) {
					String name = getRandomName(subNames, usedSubNames);
					String langs[] = Config.getLanguages();
					for (int i = 0; i < langs.length; i++) {
						sectors[x0+x][y0+y].setName(langs[i],
								new StringBuffer(mainName).append(" ").append(name).toString()); //$NON-NLS-1$
					}
				}
			}
		}
				
	}

	/**
	 * Draws up to 1000 random entries and returns the first one not yet in used, recording it
	 * there. Duplicate lines count as one name, and the search can only succeed while the list
	 * holds more distinct names than are already used.
	 */
	private String getRandomName(String[] names, HashMap used) {
		for (int i = 0; i < 1000; i++) {
			String name = names[rnd.nextInt(names.length)];
			if (used.get(name) == null) {
				used.put(name, name);
				return name;
			}
		}
		// Reached after 1000 draws that all hit used names, for the main and the sub list alike.
		throw new RuntimeException("sectornames.txt does not contain enough names"); //$NON-NLS-1$
	}

	/**
	 * Reads every line, blank ones included, from /config/xobjects/ plus filename; the reader is
	 * closed in the finally block, and an IOException is rethrown unchecked.
	 */
	private String[] readNames(String filename) {
		ArrayList names = new ArrayList();
		BufferedReader br = new BufferedReader(new InputStreamReader(
				getClass().getResourceAsStream(new StringBuffer("/config/xobjects/").append(filename).toString()))); //$NON-NLS-1$
		String name;
		try {
			try {
				while ((name = br.readLine()) != null) {
					names.add(name);
				}
			} finally {
				br.close();
			}
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return (String[]) names.toArray(new String[0]);
	}

	/**
	 * Creates the sector in the grid before choosing its race, since randomizeSectorRace writes
	 * into sectors[x][y]; the race must come before content because almost every content step
	 * branches on "r".
	 */
	private void randomizeSector(Universe univ, Sector[][] sectors, int x, int y) {
		sectors[x][y] = new Sector(univ, x, y);
		randomizeSectorRace(sectors, x, y);
		randomizeSector(sectors, x, y);
	}
	
	/**
	 * Treats the sector's first object as its background and gives it a style from 0 to 113, then
	 * a random sector colour. The ff and fn rolls pass with their probabilities, but each value is
	 * |(int) gaussian| times a step, and the cast truncates toward zero, so draws below 1 in size
	 * give 0: a draw of 1.7 gives ff 2,200,000 and fn 220,000.
	 */
	private void randomizeSector(Sector[][] sectors, int x, int y) {
		XObject bg = sectors[x][y].getObjects()[0];
		bg.setAttribute("s", rnd.nextInt(114)); //$NON-NLS-1$
		sectors[x][y].setAttribute("color", rnd.nextInt(0xFFFFFF)); //$NON-NLS-1$
		if (rnd.nextDouble() < ffProb)
			sectors[x][y].setAttribute("ff", Math.abs((int) rnd.nextGaussian()) * 220*1000 * 10); //$NON-NLS-1$
		if (rnd.nextDouble() < fnProb)
			sectors[x][y].setAttribute("fn", Math.abs((int) rnd.nextGaussian()) * 220*1000); //$NON-NLS-1$
		// The fc colour is drawn only when ff or fn reads non-zero after those rolls.
		if (sectors[x][y].getIntAttribute("ff") != 0
				|| sectors[x][y].getIntAttribute("fn") != 0) //$NON-NLS-1$ //$NON-NLS-2$
			sectors[x][y].setAttribute("fc", rnd.nextInt(0xFFFFFF)); //$NON-NLS-1$
		
		addSectorContent(sectors[x][y]);
	}

	/**
	 * Refills one existing sector in place, keeping its race, then resolves overlaps at once
	 * because it never passes through SectorStorerThread. The 1 by 1 array lets it share the
	 * grid-based helper.
	 */
	public void randomizeSector(Sector sector) {
		Sector[][] sectors = new Sector[1][1];
		sectors[0][0] = sector;
		randomizeSector(sectors, 0, 0);
		moveOverlapping(sectors[0][0]);
	}

	/**
	 * Stations come before docks because addDocks looks for a shipyard placed by addStations to
	 * choose the equipment dock's race.
	 */
	private void addSectorContent(Sector sector) {
		addStations(sector);
		addDocks(sector);
		addShips(sector);
		addAsteroids(sector);
		addSuns(sector);
		addPlanets(sector);
		addNebulas(sector);
		addSecrets(sector); // if you edit this, be sure to deal with random secret sectors
	}
	
	/**
	 * Hides the progress dialog on the event thread. A hide straight from a worker thread could
	 * come while the dialog is still opening; it would be lost and leave randomizeSectors waiting.
	 */
	private void hideProgress() {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				progress.setVisible(false);
			}
		});
	}

	/**
	 * Worker for the first phase; it reads the static settings and fills the shared grid through
	 * the outer instance.
	 */
	private static class SectorRandomizerThread extends Thread {
		Sector[][] sectors;
		Universe univ;
		final Randomizer outer;
		
		public SectorRandomizerThread(Randomizer randomizer, Sector[][] sectors, Universe univ) {
			super();
			outer = randomizer;
			this.sectors = sectors;
			this.univ = univ;
		}

		public void run() {
			double anzahl = sectorCount;
			for (int x = 0; x < sectors.length; x++)
				for (int y = 0; y < sectors[x].length; y++) {
					// Each cell gets an independent roll; with sectorCount at or above the cell
					// count every cell is filled. Cells are visited column by column, so when a
					// cell is generated only its x-1 and y-1 neighbours can already exist for
					// randomizeSectorRace to copy.
					if (rnd.nextDouble() < anzahl / xSize / ySize) {
						outer.randomizeSector(univ, sectors, x, y);
					}
					// Reports the index of the cell just visited, from 0 to xSize*ySize-1.
					outer.progressBar.setValue(ySize*x + y);
				}
			
			// Must come last: hiding the dialog is what lets randomizeSectors move on.
			outer.hideProgress();

		}
	}

	/**
	 * Worker for the gate phase; it only calls addGates, sets the bar and closes the progress
	 * dialog.
	 */
	private static class GateCreatorThread extends Thread {
		Sector[][] sectors;
		Universe univ;
		final Randomizer outer;
		
		public GateCreatorThread(Randomizer randomizer, Sector[][] sectors, Universe univ) {
			super();
			outer = randomizer;
			this.sectors = sectors;
			this.univ = univ;
		}
		
		public void run() {
			outer.addGates(sectors, univ);
			outer.progressBar.setValue(xSize*ySize + 10);
			outer.hideProgress();
		}
	}
	
	/**
	 * Worker for the last phase; it separates crowded objects in each sector and only then adds
	 * the sector to the universe, so the universe receives final positions.
	 */
	private static class SectorStorerThread extends Thread {
		Sector[][] sectors;
		Universe univ;
		final Randomizer outer;
		
		public SectorStorerThread(Randomizer randomizer, Sector[][] sectors, Universe univ) {
			super();
			outer = randomizer;
			this.sectors = sectors;
			this.univ = univ;
		}
		
		public void run() {
			for (int x = 0; x < sectors.length; x++)
				for (int y = 0; y < sectors[x].length; y++) {
					if (sectors[x][y] != null) {
						outer.moveOverlapping(sectors[x][y]);
						univ.addObject(sectors[x][y]);
					}
					outer.progressBar.setValue(10+xSize*ySize + ySize*x + y);
				}
			outer.hideProgress();
		}
	}
	
	/**
	 * First rolls gateProb for every east-west and north-south pair of cells, skipping pairs whose
	 * first cell is empty. It then floods from a random sector through gate targets, and while any
	 * sector is unreached it gates a reached and an unreached sector, each with fewer than four
	 * gates, and floods again from the newly joined one, so on return every sector is reachable.
	 */
	private void addGates(Sector[][] sectors, Universe univ) {
		GateCreator ga = new GateCreator(univ);
		
		// Stops one column short because each cell links to the cell at x+1.
		for (int x = 0; x < sectors.length - 1; x++)
			for (int y = 0; y < sectors[x].length; y++) {
				if (sectors[x][y] == null) continue;
				if (rnd.nextDouble() < gateProb)
					ga.addGatesTo(sectors[x][y], sectors[x+1][y], Messages.getString("GateCreator.East"), Messages.getString("GateCreator.West")); //$NON-NLS-1$
			}
		
		// Same for the y direction, linking each cell to y+1 with south and north gates.
		for (int x = 0; x < sectors.length; x++)
			for (int y = 0; y < sectors[x].length - 1; y++) {
				if (sectors[x][y] == null) continue;
				if (rnd.nextDouble() < gateProb)
					ga.addGatesTo(sectors[x][y], sectors[x][y+1], Messages.getString("GateCreator.South"), Messages.getString("GateCreator.North")); //$NON-NLS-1$
			}
		
		// Starts at 0, 0 and redraws at random until it hits a non-empty cell.
		boolean[][] marked = new boolean[sectors.length][sectors[0].length];
		int x = 0, y = 0;
		while (sectors[x][y] == null) {
			x = rnd.nextInt(sectors.length);
			y = rnd.nextInt(sectors[0].length);
		}
		
		// marked now holds every sector reachable by gates from the start.
		markSectors(sectors, marked, x, y);
		
		while (!allMarked(sectors, marked)) {
			Sector unMarkedSector = getMarkedSector(false, sectors, marked);
			Sector markedSector = getMarkedSector(true, sectors, marked);
			// Five rounds of searching near each other pull the pair toward neighbouring cells, so
			// the new gate stays short.
			for (int i = 0; i < 5; i++) {
				unMarkedSector = getClosestMarkedSector(false, markedSector, sectors, marked);
				markedSector = getClosestMarkedSector(true, unMarkedSector, sectors, marked);
			}
			// Each side picks a free gate that faces the other where possible.
			String stype = getUnusedGate(markedSector, unMarkedSector);
			String ttype = getUnusedGate(unMarkedSector, markedSector);
			
			String ret = ga.addGatesTo(markedSector, unMarkedSector, stype, ttype); 
			// Only on success does x, y move to the newly joined sector; on failure they still
			// point at a marked cell, so markSectors returns at once and the loop retries with a
			// fresh pair.
			if ("OK".equals(ret)) { //$NON-NLS-1$
				x = (int) unMarkedSector.getIntAttribute("x"); //$NON-NLS-1$
				y = (int) unMarkedSector.getIntAttribute("y"); //$NON-NLS-1$
			}
			markSectors(sectors, marked, x, y);
		}
	}

	/**
	 * Frees a direction for each gate already present, treating gate attribute s as an index: 0
	 * North, 1 South, 2 West, 3 East. It prefers the free direction toward the target on the axis
	 * with the larger gap, then on the other axis, then any free one, and falls back to North when
	 * all four are taken. From 2,5 toward 3,9 the y gap of 4 beats the x gap of 1, so South is
	 * tried first, then East.
	 */
	private String getUnusedGate(Sector sector, Sector targetSector) {
		ArrayList gates = new ArrayList();
		XObject[] objs = sector.getObjects();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof Gate)
				gates.add(objs[i]);
		String[] dirs = new String[] {
				Messages.getString("GateCreator.North"), Messages.getString("GateCreator.South"), Messages.getString("GateCreator.West"), Messages.getString("GateCreator.East")}; //$NON-NLS-1$
		for (int i = 0; i < gates.size(); i++) {
			Gate g = (Gate) gates.get(i);
			dirs[(int)g.getIntAttribute("s")] = null; //$NON-NLS-1$
		}
		
		int sx = (int)sector.getIntAttribute("x"), //$NON-NLS-1$
			sy = (int)sector.getIntAttribute("y"), //$NON-NLS-1$
			tx = (int)targetSector.getIntAttribute("x"), //$NON-NLS-1$
			ty = (int)targetSector.getIntAttribute("y"); //$NON-NLS-1$
		
		// Equal gaps go to the else branch, so the x direction is tried first.
		if (Math.abs(sy-ty) > Math.abs(sx-tx)) {
			if (sy > ty) if (dirs[0] != null) return dirs[0];
			if (sy < ty) if (dirs[1] != null) return dirs[1];
			if (sx > tx) if (dirs[2] != null) return dirs[2];
			if (sx < tx) if (dirs[3] != null) return dirs[3];
		} else {
			if (sx > tx) if (dirs[2] != null) return dirs[2];
			if (sx < tx) if (dirs[3] != null) return dirs[3];
			if (sy > ty) if (dirs[0] != null) return dirs[0];
			if (sy < ty) if (dirs[1] != null) return dirs[1];
		}

		for (int i = 0; i < dirs.length; i++)
			if (dirs[i] != null)
				return dirs[i];

		return Messages.getString("GateCreator.North"); //$NON-NLS-1$
	}

	private Sector getClosestMarkedSector(boolean isMarked, Sector unMarkedSector,
				Sector[][] sectors, boolean[][] marked) {
		int oldX = (int) unMarkedSector.getIntAttribute("x"); //$NON-NLS-1$
		int oldY = (int) unMarkedSector.getIntAttribute("y"); //$NON-NLS-1$
		int x, y;
		int loops = 1;
		double avgDist;
		do {
			// The search spread grows by 0.001 per attempt, capped at the smaller grid side. While
			// it stays below 1 the draws mostly land within one cell of the start; after 1000
			// attempts the spread reaches 1.0.
			avgDist = loops++ / 1000.;
			if (avgDist > Math.min(sectors.length, sectors[0].length))
				avgDist = Math.min(sectors.length, sectors[0].length);
			// Coordinates outside the grid are redrawn on their own axis, so the result is always
			// a valid index.
			do x = (int) (oldX + rnd.nextGaussian() * avgDist);
			while (x >= sectors.length || x < 0);
			do y = (int) (oldY + rnd.nextGaussian() * avgDist);
			while (y >= sectors[0].length || y < 0);
		} while (sectors[x][y] == null || 
				(isMarked ? !marked[x][y] : marked[x][y]) ||
				getGateCount(sectors[x][y]) >= 4
		);
		// The returned sector has fewer than four gates and is reached or unreached as isMarked
		// asks.
		return sectors[x][y];
	}

	/**
	 * Uniform random pick with the same three filters as getClosestMarkedSector; it loops until
	 * one matches.
	 */
	private Sector getMarkedSector(boolean isMarked, Sector[][] sectors, boolean[][] marked) {
		int x, y;
		do {
			x = rnd.nextInt(sectors.length);
			y = rnd.nextInt(sectors[0].length);
		} while (
				sectors[x][y] == null || (isMarked ? !marked[x][y] : marked[x][y]) ||
				getGateCount(sectors[x][y]) >= 4
		);
		return sectors[x][y];
	}

	/**
	 * Counts Gate objects; four is the limit the search methods enforce.
	 */
	private int getGateCount(Sector sector) {
		int count = 0;
		XObject[] objs = sector.getObjects();
		for (int i = 0; i < objs.length; i++)
			if (objs[i] instanceof Gate)
				count++;
		return count;
	}

	/**
	 * Depth-first flood over gate targets gx, gy; an already marked cell ends the recursion, so
	 * cycles of gates terminate. The recursion can go as deep as the number of connected sectors.
	 */
	private void markSectors(Sector[][] sectors, boolean[][] marked, int x, int y) {
		if (marked[x][y]) return;
		marked[x][y] = true;
		
		XObject[] objs = sectors[x][y].getObjects();
		for (int i = 0; i < objs.length; i++) {
			if (objs[i] instanceof Gate) {
				int tx = (int) objs[i].getIntAttribute("gx"); //$NON-NLS-1$
				int ty = (int) objs[i].getIntAttribute("gy"); //$NON-NLS-1$
				// Gates whose target cell is empty are not followed.
				if (sectors[tx][ty] != null)
					markSectors(sectors, marked, tx, ty);
			}
		}
	}

	/**
	 * True once every non-empty cell is marked; empty cells do not count.
	 */
	private boolean allMarked(Sector[][] sectors, boolean[][] marked) {
		for (int x = 0; x < marked.length; x++)
			for (int y = 0; y < marked[0].length; y++)
				if (!marked[x][y] && sectors[x][y] != null)
					return false;
		
		return true;
	}

	
	/**
	 * Draws 0 to nebulaCount-1 nebulas inside the near sphere of getCoords, each with a style from
	 * 0 to 113.
	 */
	private void addNebulas(Sector sector) {
		int realCount = (int) (rnd.nextDouble() * nebulaCount);
		
		for (int i = 0; i < realCount; i++) {
			Long[] coords = getCoords();
			Nebula n = new Nebula(sector, coords[0], coords[1], coords[2]);
			n.setAttribute("s", rnd.nextInt(114)); //$NON-NLS-1$
			sector.addObject(n);
		}
	}
	
	/**
	 * The +1 gives every sector at least one sun, even with sunCount 0; with 2 it gets one or two,
	 * placed in the far shell.
	 */
	private void addSuns(Sector sector) {
		int realCount = (int)(rnd.nextDouble() * sunCount) + 1;
		
		for (int i = 0; i < realCount; i++) {
			Long[] coords = getCoordsFar();
			Sun s = new Sun(sector, coords[0], coords[1], coords[2]);
			s.setAttribute("s", rnd.nextInt(22)); //$NON-NLS-1$
			sector.addObject(s);
		}
	}

	/**
	 * Draws 0 to planetCount-1 planets in the far shell, each with a style from 0 to 18.
	 */
	private void addPlanets(Sector sector) {
		int realCount = (int)(rnd.nextDouble() * planetCount);
		
		for (int i = 0; i < realCount; i++) {
			Long[] coords = getCoordsFar();
			Planet s = new Planet(sector, coords[0], coords[1], coords[2]);
			s.setAttribute("s", rnd.nextInt(19)); //$NON-NLS-1$
			sector.addObject(s);
		}
	}

	/**
	 * Filled by addSecretSector during generation and read by addUnknownSectors once gates exist;
	 * a sector is listed once per roll, so it may appear several times.
	 */
	private ArrayList requestsUnknownSector = new ArrayList();
	
	/**
	 * First decides whether the sector holds secrets at all, then makes 0 to secrecy draws among
	 * six kinds, two of which add an asteroid. At secrecy 5 the factor is 0.5, and the test passes
	 * when a normal draw lies between 1 and 2 in size, given it is below 2: about 0.27 / 0.95,
	 * roughly 28 percent of sectors.
	 */
	private void addSecrets(Sector sector) {
		if (secrecy == 0) return;
		boolean secret = getGaussian0to1(0.1*secrecy) >= 0.5;
		if (!secret) return;
		
		// The count runs from 0 to the integer part of secrecy, so a secret sector can still get
		// nothing.
		double count = rnd.nextInt((int)secrecy+1);
		for (int i = 0; i < count; i++) {
			int type = rnd.nextInt(6);
			switch (type) {
			case 0:
			case 1:
				addSecretAsteroid(sector);
				break;
			case 2:
				addSecretSpecials(sector);
				break;
			case 3:
				addSecretNebulas(sector);
				break;
			case 4:
				addSecretStation(sector);
				break;
			case 5:
				addSecretSector(sector);
			}
		}
	}

	/**
	 * For each request, in order, places a race 14 sector in a free neighbouring cell and gates it
	 * to the requester. The list size is read on every pass, so requests added by the new sectors'
	 * own secrets are handled in the same loop. The new sector enters the grid only when the gate
	 * succeeds, and SectorStorerThread adds it to the universe later.
	 */
	private void addUnknownSectors(Sector[][] sectors, Universe univ) {
		String[] dirs = new String[] {
				Messages.getString("GateCreator.North"), Messages.getString("GateCreator.South"), Messages.getString("GateCreator.West"), Messages.getString("GateCreator.East")}; //$NON-NLS-1$
		for (int i = 0; i < requestsUnknownSector.size(); i++) {
			Sector sector = (Sector) requestsUnknownSector.get(i);
			// Null when all four neighbours are taken or off the grid; the request is then
			// dropped.
			int[] coords = getEmptySectorNextTo(sectors, sector);
			if (coords != null) {
				int x = coords[0], y = coords[1];
				Sector s = new Sector(univ, x, y);
				// Race 14 is set before content, so addAsteroids may give this sector nividium;
				// the station, dock and ship steps have no case for race 14, so it gets none of
				// those.
				s.setAttribute("r", 14L); //$NON-NLS-1$
				addSectorContent(s);

				GateCreator ga = new GateCreator(univ);
				// getEmptySectorNextTo returns only direct neighbours, so one offset is -1 or 1
				// and the other 0; that picks the matching pair of gate directions.
				long xOffset = x - sector.getIntAttribute("x"); //$NON-NLS-1$
				long yOffset = y - sector.getIntAttribute("y"); //$NON-NLS-1$
				String sType = null, tType = null;
				if (xOffset == -1) {sType = dirs[2]; tType = dirs[3];}
				else
				if (xOffset == 1)  {sType = dirs[3]; tType = dirs[2];}
				else
				if (yOffset == -1) {sType = dirs[0]; tType = dirs[1];}
				else
				if (yOffset == 1) {sType = dirs[1]; tType = dirs[0];}
				
				String retVal = ga.addGatesTo(sector, s, sType, tType);
				// addGatesTo signals success with "OK"; any other result leaves the cell empty.
				if (retVal.equals("OK")) { //$NON-NLS-1$
					sectors[x][y] = s;
					XObject[] objects = sector.getObjects();
					for (int j = 0; j < objects.length; j++) {
						if (objects[j] instanceof Gate) {
							Gate g = (Gate) objects[j];
							// Finds the requester's gate that leads to the new cell and redraws
							// its position in the mid shell until it sits on the side facing that
							// cell.
							if (g.getIntAttribute("gx") == x && g.getIntAttribute("gy") == y) { //$NON-NLS-1$ //$NON-NLS-2$
								Long[] gateCoords;
								do gateCoords = getCoordsMid();
								while (!isGoodGateCoords(xOffset, yOffset, gateCoords));
								
								g.setAttribute("x", gateCoords[0].longValue()); //$NON-NLS-1$
								g.setAttribute("y", gateCoords[1].longValue()); //$NON-NLS-1$
								g.setAttribute("z", gateCoords[2].longValue()); //$NON-NLS-1$
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Derives the direction offset from the sector to the gate's target cell; moveOverlapping uses
	 * it when it relocates a gate.
	 */
	private boolean isGoodGateCoords(Sector sector, Gate g, Long[] coords) {
		long xOffset = -sector.getIntAttribute("x") + g.getIntAttribute("gx"); //$NON-NLS-1$ //$NON-NLS-2$
		long yOffset = -sector.getIntAttribute("y") + g.getIntAttribute("gy"); //$NON-NLS-1$ //$NON-NLS-2$
		return isGoodGateCoords(xOffset, yOffset, coords);
	}

	/**
	 * A gate must sit on the side of the sector that faces its target. East needs coords[0] >= 0,
	 * West coords[0] <= 0, South z <= 0 and North z >= 0, as GateCreator places them. Zero passes
	 * either way, and the height y is not checked.
	 */
	private boolean isGoodGateCoords(long xOffset, long yOffset,
									 Long[] coords) {
		long xCoord = coords[0].longValue();
		long yCoord = coords[1].longValue();
		long zCoord = -coords[2].longValue();
		if (xOffset >= 1 && xCoord < 0)  //east
			return false;
		if (xOffset <= -1 && xCoord > 0)  //west
			return false;
		if (yOffset >= 1 && zCoord < 0)  //south
			return false;
		if (yOffset <= -1 && zCoord > 0) //north
			return false;
		return true;
	}

	/**
	 * Tries x+1, x-1, y+1, then y-1; only a cell reported as -1, empty and on the grid, qualifies.
	 */
	private int[] getEmptySectorNextTo(Sector[][] sectors, Sector sector) {
		int x = (int) sector.getIntAttribute("x"); //$NON-NLS-1$
		int y = (int) sector.getIntAttribute("y"); //$NON-NLS-1$
		if (getSectorRace(sectors, x+1, y) == -1) return new int[] {x+1, y}; 
		if (getSectorRace(sectors, x-1, y) == -1) return new int[] {x-1, y}; 
		if (getSectorRace(sectors, x, y+1) == -1) return new int[] {x, y+1}; 
		if (getSectorRace(sectors, x, y-1) == -1) return new int[] {x, y-1}; 
		return null;
	}

	/**
	 * Only records the request; the sector itself is created later in addUnknownSectors.
	 */
	private void addSecretSector(Sector sector) {
		requestsUnknownSector.add(sector);
	}

	/**
	 * Places one station from the sector race's military list in the mid shell; races with an
	 * empty list, such as 6, 7 and 14, get nothing because addStation returns null.
	 */
	private void addSecretStation(Sector sector) {
		addStation(sector, getMilitaryStations((int)sector.getIntAttribute("r")), true); //$NON-NLS-1$
	}

	/**
	 * Like addNebulas, but 0 to nebulaCount-1 nebulas in the mid shell.
	 */
	private void addSecretNebulas(Sector sector) {
		int realCount = (int) (rnd.nextDouble() * nebulaCount);
		
		for (int i = 0; i < realCount; i++) {
			Long[] coords = getCoordsMid();
			Nebula n = new Nebula(sector, coords[0], coords[1], coords[2]);
			n.setAttribute("s", rnd.nextInt(114)); //$NON-NLS-1$
			sector.addObject(n);
		}
	}

	/**
	 * Adds one special per whole or partial unit of secrecy, 5 by default, each with a type picked
	 * from the fixed list and placed in the mid shell.
	 */
	private void addSecretSpecials(Sector sector) {
		for (int i = 0; i < secrecy; i++) {
			int[] types = new int[] {9, 15, 27, 30, 35, 38, 39, 40, 41, 42, 43};
			int type = types[rnd.nextInt(types.length)];
			Long[] coords = getCoordsMid();
			Special sp = new Special(sector, coords[0], coords[1], coords[2]);
			sp.setAttribute("s", type); //$NON-NLS-1$
			sector.addObject(sp);
		}
	}

	/**
	 * Secret asteroids ignore oreSilicium and pick type 0 or 1 evenly. Their yield runs from
	 * asteroidYield to twice that minus one, 100 to 199 by default, and a nividium roll scales it
	 * by secrecy / 5, which leaves it unchanged at 5.
	 */
	private void addSecretAsteroid(Sector sector) {
		int yield = (int) (rnd.nextDouble() * asteroidYield) + asteroidYield;
		int type = rnd.nextInt(2);
		if (rnd.nextDouble() < nividiumProb) {
			type = 2;
			yield = (int) (yield*secrecy/5);
		}
		// A yield of zero, possible when asteroidYield is 0, is raised to 1.
		if (yield == 0) yield = 1;
		addAsteroid(sector, getCoordsMid(), type, yield);
	}

	/**
	 * Rejection sampling of a half normal scaled by factor, keeping only results below 1. A factor
	 * of 0 returns 0 at once; larger factors push results toward 1.
	 */
	private double getGaussian0to1(double factor) {
		double retVal = 0;
		do {
			retVal = Math.abs(rnd.nextGaussian()*factor);
		} while (retVal >= 1);
		return retVal;
	}

	/**
	 * Many sectors get no asteroids: the count is the scaled half normal minus 20, which is zero
	 * or less when |g| is below about 0.6, roughly 45 percent of draws at the default 50. A draw
	 * of 1.5 gives (int)(0.75 * 70) - 20 = 32.
	 */
	private void addAsteroids(Sector sector) {
		int asteroids = (int) (Math.abs(rnd.nextGaussian()/2)*(asteroidCount+20))-20;
		
		for (int i = 0; i < asteroids; i++) {
			// Yield is |g| / 3 times asteroidYield, so it centres well below asteroidYield; zero
			// is lifted to 1 below.
			int yield = (int) (Math.abs(rnd.nextGaussian()/3)*asteroidYield);
			int type = rnd.nextDouble() < oreSilicium ? 0 : 1;
			// Among ordinary asteroids, nividium appears only in race 14 sectors.
			if (sector.getIntAttribute("r") == 14 && rnd.nextDouble() < nividiumProb) { //$NON-NLS-1$
				type = 2;
				yield = (int) (yield*secrecy/5);
			}
			if (yield == 0) yield = 1;
			addAsteroid(sector, getCoords(), type, yield);
		}
	}

	/**
	 * Shared by both asteroid paths; the style is drawn from 0 to 9.
	 */
	private void addAsteroid(Sector sector, Long[] coords, int type, int yield) {
		Asteroid asteroid = new Asteroid(sector, coords[0], coords[1], coords[2]);
		asteroid.setAttribute("aamount", yield); //$NON-NLS-1$
		asteroid.setAttribute("atype", type); //$NON-NLS-1$
		asteroid.setAttribute("s", rnd.nextInt(10)); //$NON-NLS-1$
		sector.addObject(asteroid);
	}

	HashMap shipTypes = new HashMap(); 
	/**
	 * Static and set by the checkbox; for race 8 it raises the small-ship range, adds corvette and
	 * cap ship rolls, widens the ship list, and stops addStation from handing pirate stations to
	 * the station type's race.
	 */
	private static boolean piratesStrong;
	
	/**
	 * Every sector gets small ships; races 1 to 5 and strong pirates also get corvette rolls and
	 * one cap ship roll, while races 6 and 7 get enemyCapShips cap ship rolls instead.
	 */
	private void addShips(Sector sector) {
		int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
		addSmallShips(sector);
		
		if (race <= 5 || piratesStrong && race == 8) {
			addCorvettes(sector);
			addCapShips(sector);
		} else if (race == 6 || race == 7) {
			for (int i = 0; i < enemyCapShips; i++)
				addCapShips(sector);
		}
	}
	
	private void addSmallShips(Sector sector) {
		int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
		int realShipCount = 0;
		// Enemies and strong pirates get shipCount to 2*shipCount-1 ships; the others half that.
		// With 15 the half range is 7 to 14, since shipCount/2 is integer division and the random
		// part is not.
		if (race == 6 || race == 7 || race == 8 && piratesStrong)   
			realShipCount = (int) (rnd.nextDouble() * shipCount) + shipCount;
		if (race <= 5 || race == 8 && !piratesStrong) 
			realShipCount = (int) (rnd.nextDouble() * shipCount/2) + shipCount/2;

		// Races with an empty list, such as 14, return here with no ships.
		int[] stypes = getShipTypes(race);
		if (stypes.length == 0) return;

		if (realShipCount == 0) return;
		for (int i = 0; i < realShipCount; i++) {
			Long[] coords = getCoords();
			Ship s = new Ship(sector, coords[0], coords[1], coords[2]);
			int stype = stypes[rnd.nextInt(stypes.length)];
			s.setAttribute("s", stype); //$NON-NLS-1$
			sector.addObject(s);
		}
	}

	/**
	 * Ship type ids per race; strong pirates get their own three plus the five other races' lists
	 * in race order.
	 */
	private int[] getShipTypes(int race) {
		switch (race) {
		case 1: return new int[] {77,  5,  6}; // Argon
		case 2: return new int[] {89, 90, 35}; // Boron
		case 3: return new int[] {19, 20, 85}; // Split
		case 4: return new int[] {26, 93, 28}; // Paranid
		case 5: return new int[] {40, 81, 82}; // Teladi
		case 6: return new int[] {12, 13, 14}; // Xenon
		case 7: return new int[] {71, 72, 73}; // Khaak
		case 8: // Pirates
			if (!piratesStrong) 
				return new int[] {61, 62, 63};
			// strong pirates get the ships of the other races too
			return new int[] {61, 62, 63, 77,  5,  6, 89, 90, 35, 19, 20, 85, 26, 93, 28, 40, 81, 82};
		default: return new int[] {};
		}
	}

	/**
	 * Five independent rolls at a fifth of m6Prob, 0.04 each by default, so about 0.2 corvettes
	 * per sector on average.
	 */
	private void addCorvettes(Sector sector) {
		int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
		for (int i = 0; i < 5; i++) {
			if (rnd.nextDouble() < m6Prob*0.2) {
				Long[] coords = getCoords();
				Ship s = new Ship(sector, coords[0], coords[1], coords[2]);
				s.setAttribute("s", getM6(race)); //$NON-NLS-1$
				sector.addObject(s);
				s.addDefaultItems();
			}
		}
	}

	/**
	 * One roll each for M1 and M2, plus a TL roll only for races 1 to 5; each ship gets its
	 * default items after it is added.
	 */
	private void addCapShips(Sector sector) {
		int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
		if (rnd.nextDouble() < m1Prob) {
			Long[] coords = getCoords();
			Ship s = new Ship(sector, coords[0], coords[1], coords[2]);
			s.setAttribute("s", getM1(race)); //$NON-NLS-1$
			sector.addObject(s);
			s.addDefaultItems();
		}
		if (rnd.nextDouble() < m2Prob) {
			Long[] coords = getCoords();
			Ship s = new Ship(sector, coords[0], coords[1], coords[2]);
			s.setAttribute("s", getM2(race)); //$NON-NLS-1$
			sector.addObject(s);
			s.addDefaultItems();
		}
		if (race <= 5 && rnd.nextDouble() < tlProb) {
			Long[] coords = getCoords();
			Ship s = new Ship(sector, coords[0], coords[1], coords[2]);
			s.setAttribute("s", getTL(race)); //$NON-NLS-1$
			sector.addObject(s);
			s.addDefaultItems();
		}
	}
	
	private int getM1(int race) {
		switch (race) {
		case 1: return 2; // Behemoth
		case 2: return 31; // Deimos
		case 3: return 17; // Colossus
		case 4: return 24; // Goliath
		case 5: return 38; // Leviathan
		case 6: return 10; // Alpha
		case 7: return 74; // Hammer
		case 8: // Pirates
			// Pirates take the type of a random race from 1 to 5; getM2, getTL and getM6 do the
			// same.
			return getM1(rnd.nextInt(5)+1); // one of the pirate M1s would be nice...
		default: return -1;
		}
	}

	private int getM2(int race) {
		switch (race) {
		case 1: return 3; // Nemesis
		case 2: return 32; // Styx
		case 3: return 18; // Tiamat
		case 4: return 25; // Thanatos
		case 5: return 39; // Hydra
		case 6: return 11; // Epsilon
		case 7: return 75; // Shriek
		case 8: // Pirates
			return getM2(rnd.nextInt(5)+1); // one of the pirate M2s would be nice...
		default: return -1;
		}
	}

	private int getTL(int race) {
		switch (race) {
		case 1: return 0; // Demeter
		case 2: return 29; // Eos
		case 3: return 15; // Proteus
		case 4: return 22; // Chimaera
		case 5: return 36; // Charon
		case 8: return getTL(rnd.nextInt(5)+1);
		default: return -1;
		}
	}

	private int getM6(int race) {
		switch (race) {
		case 1: return 76; // Eclipse
		case 2: return 88; // Axe
		case 3: return 84; // Reaper
		case 4: return 92; // Sickle
		case 5: return 80; // Badger
		case 8: // more pirate M6's!
			return getM6(rnd.nextInt(5)+1);
		default: return -1;
		}
	}

	/**
	 * All counts are drawn first, even for races that use none of them. Races 1 to 5 and 8 get
	 * economy stations. Races 6 and 7 get groups of one special station followed by 0 to
	 * stationXenonEnergyPerShipyard-1 energy stations, and races 1 to 5 finish with two shipyard
	 * rolls.
	 */
	private void addStations(Sector sector) {
		int energyCount = (int) (rnd.nextDouble() * stationEnergyCount);
		int foodCount = (int) (rnd.nextDouble() * stationFoodCount);
		// Mining is split by oreSilicium: with 5 and 0.66, ore mines range 0 to 3 (5 * 0.66 = 3.3)
		// and silicon mines 0 to 1 (5 * 0.34 = 1.7).
		int oreCount = (int) (rnd.nextDouble() * stationMiningCount * oreSilicium);
		int siliconCount = (int) (rnd.nextDouble() * stationMiningCount * (1-oreSilicium));
		int techCount = (int) (rnd.nextDouble() * stationTechCount);
		int highTechCount = (int) (rnd.nextDouble() * stationHighTechCount);
		int militaryCount = (int) (rnd.nextDouble() * stationMilitaryCount);
		
		int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
		
		if (race <= 5 || race == 8) {
			for (int i = 0; i < energyCount; i++)
				addStation(sector, getEnergyStations(race));
			for (int i = 0; i < foodCount; i++)
				addStation(sector, getFoodStations(race));
			for (int i = 0; i < oreCount; i++)
				addStation(sector, getOreMines(race));
			for (int i = 0; i < siliconCount; i++)
				addStation(sector, getSiliconMines(race));
			for (int i = 0; i < techCount; i++)
				addStation(sector, getTechStations(race));
			for (int i = 0; i < highTechCount; i++)
				addStation(sector, getHighTechStations(race));
			for (int i = 0; i < militaryCount; i++)
				addStation(sector, getMilitaryStations(race));
		}
		
		int enemyCount = (int) (rnd.nextDouble() * stationEnemyCount);
		// Race 7 has no special or energy list, so its groups add nothing here; its stations come
		// from addDocks.
		if (race == 6 || race == 7)
			for (int i = 0; i < enemyCount; i++) {
				int xenonEnergyPerShipyard = (int) (rnd.nextDouble() * stationXenonEnergyPerShipyard);
				addStation(sector, getSpecialStations(race));
				for (int j = 0; j < xenonEnergyPerShipyard; j++)
					addStation(sector, getEnergyStations(race));
			}

		if (race <= 5) {
			// shipyards
			for (int i = 0; i < 2; i++)
				if (rnd.nextDouble() < shipyardProb)
					addStation(sector, getSpecialStations(race));
		}
	}

	/**
	 * Ordinary stations go to the near sphere.
	 */
	private XObject addStation(Sector sector, int[] types) {
		return addStation(sector, types, false);
	}
	
	/**
	 * Returns null without drawing when the type list is empty. Secret stations go to the mid
	 * shell, others to the near sphere, and each gets its default items after it is added.
	 */
	private XObject addStation(Sector sector, int[] types, boolean secret) {
		if (types.length == 0) return null;
		int type = types[rnd.nextInt(types.length)];
		Long[] coords;
		if (secret)
			coords = getCoordsMid();
		else coords = getCoords();
		
		Station station = new Station(sector, coords[0], coords[1], coords[2]);
		station.setAttribute("s", type); //$NON-NLS-1$
		sector.addObject(station);
		if (!piratesStrong) { // stations in sectors of weak pirates belong to the station type's race
			int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
			if (race == 8) // Pirates
				station.setAttribute("r", Station.getRace(type)); //$NON-NLS-1$
		}
		station.addDefaultItems();
		return station;
	}
	
	/**
	 * Station type ids per race; race 8 lists the five races' types. Races without a case get an
	 * empty list, which addStation skips.
	 */
	private int[] getEnergyStations(int race) {
		switch (race) {
		case 1: return new int[] {130}; // Argon
		case 2: return new int[] {133}; // Boron
		case 3: return new int[] {131}; // Split
		case 4: return new int[] {132}; // Paranid
		case 5: return new int[] {134}; // Teladi
		case 6: return new int[] {157}; // Xenon
		case 8: return new int[] {130, 131, 132, 133, 134}; // Pirates
		default: return new int[] {};
		}
	}

	private int[] getFoodStations(int race) {
		switch (race) {
		case 1: return new int[] {135, 136, 146, 147, 148}; // Argon
		case 2: return new int[] {137, 138, 149, 150}; // Boron
		case 3: return new int[] {139, 140, 151, 152}; // Split
		case 4: return new int[] {141, 142, 153, 154}; // Paranid
		case 5: return new int[] {143, 144, 145, 155, 156}; // Teladi
		case 8: return new int[] {135, 136, 146, 147, 148, 137, 138, 149, 150, 139, 140, 151, 152, 141, 142, 153, 154, 143, 144, 145, 155, 156}; // Pirates
		default: return new int[] {};
		}
	}

	private int[] getOreMines(int race) {
		switch (race) {
		case 1: return new int[] {120}; // Argon
		case 2: return new int[] {123}; // Boron
		case 3: return new int[] {121}; // Split
		case 4: return new int[] {122}; // Paranid
		case 5: return new int[] {124}; // Teladi
		case 8: return new int[] {120, 121, 122, 123, 124}; // Pirates
		default: return new int[] {};
		}
	}

	private int[] getSiliconMines(int race) {
		switch (race) {
		case 1: return new int[] {125}; // Argon
		case 2: return new int[] {128}; // Boron
		case 3: return new int[] {126}; // Split
		case 4: return new int[] {127}; // Paranid
		case 5: return new int[] {129}; // Teladi
		case 8: return new int[] {125, 126, 127, 128, 129}; // Pirates
		default: return new int[] {};
		}
	}

	private int[] getTechStations(int race) {
		switch (race) {
		case 1: return new int[] {5, 6, 7, 8, 9}; // Argon
		case 2: return new int[] {20, 21, 22, 23, 24}; // Boron
		case 3: return new int[] {10, 11, 12, 13, 14}; // Split
		case 4: return new int[] {15, 16, 17, 18, 19}; // Paranid
		case 5: return new int[] {25, 26, 27, 28, 29}; // Teladi
		case 8: // Pirates
			return new int[] {5, 6, 7, 8, 9, 20, 21, 22, 23, 24, 10, 11, 12, 13, 14, 15, 16, 17, 18, 19, 25, 26, 27, 28, 29};
		default: return new int[] {};
		}
	}

	private int[] getHighTechStations(int race) {
		switch (race) {
		case 1: return new int[] {159, 164, 169, 174, 224, 234}; // Argon
		case 2: return new int[] {162, 167, 172, 177, 227}; // Boron
		case 3: return new int[] {160, 165, 170, 175, 225, 235}; // Split
		case 4: return new int[] {161, 166, 171, 176, 226, 236}; // Paranid
		case 5: return new int[] {163, 168, 173, 178, 228}; // Teladi
		case 8: // Pirates
			return new int[] {159, 164, 169, 174, 224, 234, 162, 167, 172, 177, 227, 160, 165, 170, 175, 225, 235, 161, 166, 171, 176, 226, 236, 163, 168, 173, 178, 228};
		default: return new int[] {};
		}
	}

	private int[] getMilitaryStations(int race) {
		switch (race) {
		case 1: return new int[] {30, 31, 32, 33, 50, 51, 52, 53, 54, 75, 76, 77, 78, 79, 80, 81, 82, 83, 184, 185, 186, 199, 200, 201, 214, 219, 229}; // Argon
		case 2: return new int[] {42, 43, 44, 45, 65, 66, 67, 68, 69, 102, 103, 104, 105, 106, 107, 108, 109, 110, 193, 194, 195, 208, 209, 210, 217, 222, 232}; // Boron
		case 3: return new int[] {34, 35, 36, 37, 55, 56, 57, 58, 59, 84, 85, 86, 87, 88, 89, 90, 91, 92, 187, 188, 189, 202, 203, 204, 215, 220, 230}; // Split
		case 4: return new int[] {38, 39, 40, 41, 60, 61, 62, 63, 64, 93, 94, 95, 96, 97, 98, 99, 100, 101, 190, 191, 192, 205, 206, 207, 216, 221, 231}; // Paranid
		case 5: return new int[] {46, 47, 48, 49, 70, 71, 72, 73, 74, 111, 112, 113, 114, 115, 116, 117, 118, 119, 196, 197, 198, 211, 212, 213, 218, 223, 233}; // Teladi
		case 8: // Pirates
			// Pirates get the five race lists joined in race order, built anew at each call.
			int[] argon = getMilitaryStations(1);
			int[] boron = getMilitaryStations(2);
			int[] split = getMilitaryStations(3);
			int[] paranid = getMilitaryStations(4);
			int[] teladi = getMilitaryStations(5);
			int[] pirate = new int[argon.length + boron.length + split.length +
			                       paranid.length + teladi.length];
			System.arraycopy(argon, 0, pirate, 0, argon.length);
			System.arraycopy(boron, 0, pirate, argon.length, boron.length);
			System.arraycopy(split, 0, pirate, argon.length+boron.length, split.length);
			System.arraycopy(paranid, 0, pirate, argon.length+boron.length+split.length, paranid.length);
			System.arraycopy(teladi, 0, pirate, argon.length+boron.length+split.length+paranid.length, teladi.length);
			return pirate;
		default: return new int[] {};
		}
	}

	/**
	 * Drawn for shipyard rolls in races 1 to 5 and for the head of each race 6 group.
	 */
	private int[] getSpecialStations(int race) {
		switch (race) {
		case 1: return new int[] {0, 174}; // Argon
		case 2: return new int[] {3, 177}; // Boron
		case 3: return new int[] {1, 175}; // Split
		case 4: return new int[] {2, 176}; // Paranid
		case 5: return new int[] {4, 178}; // Teladi
		case 6: return new int[] {158}; // Xenon
		default: return new int[] {};
		}
	}

	/**
	 * Races 1 to 5 and pirates always return from the first branch; only races 6 and 7 reach the
	 * rules below it, and other races get no docks.
	 */
	private void addDocks(Sector sector) {
		// 0 Argon Equipment
		// 1 Split Equipment
		// 2 Paranid Equipment
		// 3 Boron Equipment
		// 4 Teladi Equipment
		// 5 Xenon Equipment
		// 6 Argon Equipment - really station and not exactly shipyard
		// 7 Split Equipment - really station and not exactly shipyard
		// 8 Paranid Equipment - really station and not exactly shipyard
		// 9 Boron Equipment - really station and not exactly shipyard
		// 10 Teladi Equipment - really station and not exactly shipyard
		// 11 Untold
		// 12 Pirate Base - always owned by pirates
		// 13 Goner Temple - always owned by goners
		// 14 Pirate Service Base - not really a base but a (dockless) station with the same purpose as the bases
		
		int race = (int) sector.getIntAttribute("r"); //$NON-NLS-1$
		if (race <= 5 || race == 8) {
			boolean pirate = race == 8;
			if (!pirate) // no commerial centers for pirates
				addTradingStation(sector);

			int syr; // race of controling fleet
			
			// A shipyard placed earlier by addStations decides the equipment dock's race; without
			// one the dock appears only by chance and for the sector race, which for pirates has
			// no dock type, so nothing is placed.
			if ((syr = shipyardInSector(sector)) != -1) // equipment dock for each station controlled by race syr 
				addEquipmentDock(sector, syr);
			else
			if (rnd.nextDouble() < equipmentProb)
				addEquipmentDock(sector, race);

			if (rnd.nextDouble() < gonerTempleProb)
				addGonerTemple(sector);
			
			if (rnd.nextDouble() < pirateBaseProb)
				addDock(sector, 14); // pirate service base, 14 is not a real base

			return;
		}
		
		// Every race 7 sector gets one type 16 dock and may get a second.
		if (race == 7) { // Khaak
			addDock(sector, 16);
			if (rnd.nextDouble() < khaakSecondStationProb)
				addDock(sector, 16);
		}

		if (race == 6) { // Xenon
			if (rnd.nextDouble() < xenonStationProb)
				addDock(sector, 5); // Xenon Equipment Dock
		}
	}

	/**
	 * Places the dock in the near sphere and adds its default items; callers override its race
	 * where needed.
	 */
	private XObject addDock(Sector sector, long type) {
		Long[] coords = getCoords();
		Dock dock = new Dock(sector, coords[0], coords[1], coords[2]);
		dock.setAttribute("s", type); //$NON-NLS-1$
		sector.addObject(dock);
		dock.addDefaultItems();
		return dock;
	}
	
	/**
	 * Cleared once any temple is placed, by chance in addDocks or by addRandomGonerTemple;
	 * randomizeSectors then skips the fallback.
	 */
	boolean noTemple = true;
	/**
	 * Retries random cells until it finds a sector of race 1 to 5; the loop relies on
	 * randomizeSectors having checked that one exists.
	 */
	private void addRandomGonerTemple(Sector[][] sectors) {
		while (noTemple) {
			int x = rnd.nextInt(sectors.length);
			int y = rnd.nextInt(sectors[0].length);
			Sector sec = sectors[x][y];
			if (sec == null || sec.getIntAttribute("r") > 5) continue; //$NON-NLS-1$
			addGonerTemple(sec);
			return;
		}
	}

	/**
	 * The temple is dock type 13 with race 9.
	 */
	private void addGonerTemple(Sector sector) {
		noTemple = false;
		
		XObject temple = addDock(sector, 13);
		temple.setAttribute("r", 9L); //$NON-NLS-1$
	}

	/**
	 * Returns the race of the first object whose t is 6 and whose s is 0 to 4 or 179 to 183, or -1
	 * if there is none.
	 */
	private int shipyardInSector(Sector sector) {
		XObject[] objs = sector.getObjects();
		for (int i = 0; i < objs.length; i++) {
			int t = (int) objs[i].getIntAttribute("t"); //$NON-NLS-1$
			int s = (int) objs[i].getIntAttribute("s"); //$NON-NLS-1$
			if (t == 6 && (s <= 4 || (s >= 179 && s <= 183))) // shipyard
				return (int) objs[i].getIntAttribute("r"); //$NON-NLS-1$
		}
		return -1;
	}
	
	private void addEquipmentDock(Sector sector, int race) {
		int sid = getEquipmentDock(race);
		// -1 means the race has no equipment dock type, so nothing is placed.
		if (sid != -1) {
			XObject dock = addDock(sector, sid);
			dock.setAttribute("r", race); //$NON-NLS-1$
		}
	}

	/**
	 * Only called for races 1 to 5, each of which has a trading station type.
	 */
	private void addTradingStation(Sector sector) {
		addDock(sector, getTradingStation((int)sector.getIntAttribute("r"))); //$NON-NLS-1$
	}

	private int getEquipmentDock(int race) {
		switch (race) {
		case 1: return 6; // Argon Equipment
		case 2: return 9; // Boron Equipment
		case 3: return 7; // Split Equipment
		case 4: return 8; // Paranid Equipment
		case 5: return 10; // Teladi Equipment
		default: return -1;
		}
	}
	
	private int getTradingStation(int race) {
		switch (race) {
		case 1: return 0;
		case 2: return 3;
		case 3: return 1;
		case 4: return 2;
		case 5: return 4;
		default: return -1;
		}		
	}
	
	/**
	 * Rejection sampling in a cube of side maxDist around the centre, keeping points within
	 * maxDist / 2 after y is scaled by yEcliptic. By default the radius is 11,100,000 and |y|
	 * stays below 4,440,000.
	 */
	private Long[] getCoords() {
		long distFromCenter = maxDist / 2;
		long distFromCenterQuad = distFromCenter*distFromCenter;
		long x, y, z;
		do {
			x = (long) (rnd.nextDouble() * maxDist) - distFromCenter;
			y = (long) (rnd.nextDouble() * maxDist) - distFromCenter;
			// The scale is applied before the test, so no accepted point leaves the slab.
			y *= yEcliptic;
			z = (long) (rnd.nextDouble() * maxDist) - distFromCenter;
		} while (x*x+y*y+z*z > distFromCenterQuad);
		return new Long[] {new Long(x), new Long(y), new Long(z)};
	}
	
	/**
	 * Draws each axis from -2 midDist to 2 midDist with a random sign, keeps points whose length
	 * lies between midDist and 2 midDist, then halves them. The result lies between midDist / 2
	 * and midDist from the centre, 16,650,000 to 33,300,000 by default, outside the near sphere.
	 */
	private Long[] getCoordsMid() {
		long[] coords = new long[3];
		long dist = 0;
		long midDistQuad = midDist*midDist;
		do {
			for (int i = 0; i < 3; i++) {
				coords[i] = (long)(rnd.nextDouble() * 2 * midDist);
				coords[i] *= rnd.nextInt(2) == 0 ? 1 : -1;
			}
			dist = coords[0]*coords[0]+coords[1]*coords[1]+coords[2]*coords[2];
		} while (dist < midDistQuad || dist > midDistQuad*4);
		
		// Halving comes after the test, which is why the shell bounds in the test are doubled.
		return new Long[] {new Long(coords[0]/2), new Long(coords[1]/2), new Long(coords[2]/2)};
	}
	
	/**
	 * Same shell scheme as getCoordsMid. By default the distance falls between 333,000,000 and
	 * 666,000,000. The squares are taken as doubles, because a size factor makes them too large
	 * for a long.
	 */
	private Long[] getCoordsFar() {
		long[] coords = new long[3];
		double dist = 0;
		double farDistQuad = 0;
		do {
			for (int i = 0; i < 3; i++) {
				coords[i] = (long)(rnd.nextDouble() * 2 * farDist);
				coords[i] *= rnd.nextInt(2) == 0 ? 1 : -1;
			}
			dist = (double)coords[0]*coords[0]+(double)coords[1]*coords[1]+(double)coords[2]*coords[2];
			farDistQuad = (double)farDist*farDist;
		} while (dist < farDistQuad || dist > farDistQuad*4);
		
		return new Long[] {new Long(coords[0]/2), new Long(coords[1]/2), new Long(coords[2]/2)};
	}
	
	/**
	 * Seconds counted by StopMoveTimer while moveOverlapping runs; volatile so the working thread
	 * sees each increment.
	 */
	private volatile int timePassed = 0;
	
	/**
	 * Pushes apart objects that are too close. Suns and planets count as far and use minDistFar
	 * with new far shell positions; other objects beyond maxDist from the centre count as mid and
	 * use minDist with new mid shell positions; the rest use minDist with new near positions.
	 * After any move the scan restarts from the first object, and the thresholds shrink with time
	 * so the loop ends.
	 */
	private void moveOverlapping(Sector sector) {
		XObject[] objs = sector.getObjects();
		
		ArrayList realObjs = new ArrayList();
		// Objects without a full position, and nebulas, take no part in the comparison and are
		// never moved.
		for (int i = 0; i < objs.length; i++) {
			if (objs[i].getAttribute("x") == null//$NON-NLS-1$
					|| objs[i].getAttribute("y") == null//$NON-NLS-1$
					|| objs[i].getAttribute("z") == null//$NON-NLS-1$
					|| objs[i] instanceof Nebula)
				continue;
			realObjs.add(objs[i]);
		}
		
		XObject[] objList = (XObject[]) realObjs.toArray(new XObject[0]);
		// Local copies shadow the statics, so the decay below leaves the settings unchanged.
		long minDist = Randomizer.minDist;
		long minDistFar = Randomizer.minDistFar;
		
		// Each call counts its own seconds from zero.
		timePassed = 0;
		StopMoveTimer timer = new StopMoveTimer(this);
		timer.start();
		
		// Each threshold drops by a thirtieth of itself for every second counted by the timer. With
		// the default 1,100,000 that is about 36,667 per second, so after 30 seconds minDist
		// reaches zero and no near pair can trigger a move; minDistFar reaches zero at the same
		// time.
		double timeCeaseFactor = Randomizer.minDist / 30.;
		double timeCeaseFactorFar = Randomizer.minDistFar / 30.;
		
		for (int i = 0; i < objList.length; i++) {
			// Recomputed for each object in turn, so a long chain of restarts works with ever
			// smaller thresholds.
			minDist = (long) (Randomizer.minDist - (timePassed * timeCeaseFactor));
			minDistFar = (long) (Randomizer.minDistFar - (timePassed * timeCeaseFactorFar));
			long x = objList[i].getIntAttribute("x"); //$NON-NLS-1$
			long y = objList[i].getIntAttribute("y"); //$NON-NLS-1$
			long z = objList[i].getIntAttribute("z"); //$NON-NLS-1$
			boolean far = false;
			if (objList[i] instanceof Sun) far = true;
			if (objList[i] instanceof Planet) far = true;
			
			boolean mid = false;
			// maxDist is the diameter of the near sphere, so this catches only objects more than
			// twice the near radius out, such as those placed by getCoordsMid.
			if (x*x+y*y+z*z > maxDist*maxDist && !far) mid = true;
			
			// A far object is checked against every other object, near ones included.
			for (int j = 0; j < objList.length; j++) {
				if (i != j) {
					long distX = x - objList[j].getIntAttribute("x"); //$NON-NLS-1$
					long distY = y - objList[j].getIntAttribute("y"); //$NON-NLS-1$
					long distZ = z - objList[j].getIntAttribute("z"); //$NON-NLS-1$
		
					double dist = Math.sqrt((double)distX*distX+(double)distY*distY+(double)distZ*distZ);
		
					if (far || mid) {
						// far and mid never both hold, since mid is only set when far is false.
						if (far && !mid && (dist < minDistFar)) {
							Long[] coords = getCoordsFar();
							objList[i].setAttribute("x", coords[0].longValue()); //$NON-NLS-1$
							objList[i].setAttribute("y", coords[1].longValue()); //$NON-NLS-1$
							objList[i].setAttribute("z", coords[2].longValue()); //$NON-NLS-1$
							// i is set to -1 so the loop increment restarts at 0, and every pair
							// is checked again after a move.
							i = -1;
							break;
						}
						if (!far && mid && (dist < minDist)) {
							Long[] coords = getCoordsMid();
							// A gate must stay on the side facing its target; if the mid position
							// is on the wrong side, the retries draw near positions from
							// getCoords.
							if (objList[i] instanceof Gate)
								while (!isGoodGateCoords(sector, (Gate) objList[i], coords)) 
									coords = getCoords();
								
							objList[i].setAttribute("x", coords[0].longValue()); //$NON-NLS-1$
							objList[i].setAttribute("y", coords[1].longValue()); //$NON-NLS-1$
							objList[i].setAttribute("z", coords[2].longValue()); //$NON-NLS-1$
							i = -1;
							break;
						}
					} else
					if (dist < minDist) {
							// Near objects get a new near position; gates redraw until
							// isGoodGateCoords accepts.
							Long[] coords = getCoords();
							if (objList[i] instanceof Gate)
								while (!isGoodGateCoords(sector, (Gate) objList[i], coords)) 
									coords = getCoords();
								
							objList[i].setAttribute("x", coords[0].longValue()); //$NON-NLS-1$
							objList[i].setAttribute("y", coords[1].longValue()); //$NON-NLS-1$
							objList[i].setAttribute("z", coords[2].longValue()); //$NON-NLS-1$
							i = -1; // unsafe, but usually works
							break;
					}
				}
			}
		}

		// Stops the timer and waits for it, which can take up to a second while it sleeps.
		timer.end();
		try {
			timer.join();
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Counts seconds into timePassed of its outer instance until end is called; interrupted sleeps
	 * are ignored.
	 */
	private static class StopMoveTimer extends Thread {
		volatile boolean stop;
		
		final Randomizer outer;
		
		StopMoveTimer(Randomizer randomizer) {
			outer = randomizer;
			stop = false;
		}
		
		/**
		 * While running, only this thread writes timePassed, so the increment has no competing
		 * writer.
		 */
		public void run() {
			while (!stop) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
				}
				outer.timePassed++;
			}
		}

		public void end() {
			stop = true;
		}
	}
	
	/**
	 * Collects the races of the four orthogonal neighbours that exist, skipping empty cells (-1)
	 * and off-grid ones (-2). If there are none, or with chance raceRandomness, it adds the rarest
	 * race, then picks uniformly from the list, so repeated races weigh more. Neighbours 1 and 1
	 * plus rarest 7 give race 1 two times in three.
	 */
	private void randomizeSectorRace(Sector[][] sectors, int x, int y) {
		int max = 0;
		long val = 0;
		
		int[][] offsets = new int[][] {
				new int[] {0, 1}, new int[] {0, -1}, new int[] {1, 0}, new int[] {-1, 0}};

		// Four neighbours plus one rarest race fit in five slots.
		long[] sec = new long[offsets.length+1];
		
		for (int i = 0; i < offsets.length; i++) {
			val = getSectorRace(sectors, x+offsets[i][0], y+offsets[i][1]);
			if (val >= 0)
				sec[max++] = val;
		}

		// The list never ends empty, so nextInt(max) below gets a positive bound.
		if (max == 0 || rnd.nextDouble() < raceRandomness)
		// if max == 0, random choose a race, if rnd < random something,
		// add a race that isn't used so often yet 
			sec[max++] = getRarestRace(sectors);

		sectors[x][y].setAttribute("r", sec[rnd.nextInt(max)]); // ok, may be duplicate //$NON-NLS-1$
	}

	/**
	 * @param sectors
	 * @return Race 
	 * returns the race that controls the least sectors on the map
	 */
	int getRarestRace(Sector[][] sectors) {
		// Index 0 is unused; every sector race must be below 9 here, which holds during
		// generation, before race 14 sectors exist.
		int[] races = new int[9]; // Race IDs from 1 - 8
		for (int x = 0; x < sectors.length; x++)
			for (int y = 0; y < sectors[0].length; y++) {
				if (sectors[x][y] != null)
					races[(int) sectors[x][y].getIntAttribute("r")]++; //$NON-NLS-1$
			}
		int min = 1;
		boolean done = false;
		// Scans races 2 to 8 against the current minimum, starting from race 1. When a race ties
		// the minimum, one of the two counts is raised at random and the scan restarts, so the
		// result is a single race with the lowest count, ties broken at random. The counts are
		// local, so the grid is unchanged.
		while (!done) {
			min = 1;
			done = true;
			for (int i = 2; i < races.length; i++) {
				if (races[i] < races[min])
					min = i;
				else if (races[i] == races[min]) {
					// break the tie by counting one of both races up and start over
					if (rnd.nextDouble() < 0.5)
						races[i]++;
					else races[min]++;
					done = false;
					break;
				}
			}
		}
		// Always a race from 1 to 8.
		return min;
	}

	/**
	 * @param sectors
	 * @param x
	 * @param y
	 * @return -1 if not set, -2 if out of range
	 */
	private long getSectorRace(Sector[][] sectors, int x, int y) {
		// Bounds are checked before indexing, so callers can probe cells outside the grid.
		if (y < 0) return -2;
		if (y >= sectors[0].length) return -2;
		if (x < 0) return -2;
		if (x >= sectors.length) return -2;
		if (sectors[x][y] == null) return -1;
		return sectors[x][y].getIntAttribute("r"); //$NON-NLS-1$
	}
	static {
		// Loads the defaults when the class is first used, before any dialog shows them.
		setDefaultValues();
		max = 0;
	}
	
	/**
	 * Created in randomizeSectors and shared with the worker threads and hideProgress.
	 */
	JProgressBar progressBar;
	JDialog progress;
}
