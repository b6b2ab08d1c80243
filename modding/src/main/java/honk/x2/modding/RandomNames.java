package honk.x2.modding;

/** 
 * A class that creates random names.
 * 
 * <code>RandomNames</code> builds a table for letter transitions in the constructor. 
 * <code>getRandomName()</code> will then create random names using this transition
 * table. 
 * The current transition table was made from a list of sector names.
 *
 */
class RandomNames {
	/**
	 * Create a name generator.
	 * <code>RandomNames()</code> builds a table of letter transitions. 
	 * If you want a function that is similar to the X cluster name generator, use 
	 * <code>getRandomName()</code>.
	 * 
	 */
	public RandomNames() {
		makeFrequencyTable();
	}

	/**
	 * <code>letterFrequency</code> holds, for each letter of the alphabet,
	 * the letters that follow it.
	 * 
	 */
	String letterFrequency[] = new String[26];

	/** 
	 * Initialize <code>letterFrequency</code> from the letter transitions
	 * found in <code>words</code>.
	 *     
	 */
	public void makeFrequencyTable() {
		
		// Lowercase is required because letters index letterFrequency as char minus 97, which must
		// fall in 0 to 25; words may hold only letters and spaces.
		words = words.toLowerCase();
		// The trailing space gives the final letter a neighbour to compare against.
		words += " ";

		// Initialize letterFrequency to an array of empty strings.        
		for (int i = 0; i < 26; i++) {
			letterFrequency[i] = "";
		}

		// Load letterFrequency with the raw data.           
		for (int i = 0; i < words.length()-1; i++) {
			int index = (int)words.charAt(i) - 97;
			if (words.charAt(i) != ' ' && words.charAt(i+1) != ' ') {
				// Each successor is appended once per occurrence, so a uniform pick from the
				// string is weighted by frequency; if "ab" appears twice, 'a' gets "bb".
				letterFrequency[index] += words.charAt(i+1);
			}
		}
	}
	public String getRandomName() {
		// Two words: the first has 3 to 6 letters, the second 4 to 8, counting the capital.
		return getRandomName("",2,4)+" "+getRandomName("",3,5);
	}

	/**
	 * Gets a name that is weighted by frequency chain and style.
	 * 
	 * <code>getRandomName()</code> picks a random letter, then it starts creating more 
	 * letters by looking at the last letter in the name. 
	 * It then finds 
	 * which letters follow the last letter the most frequently and 
	 * uses that data to
	 * pick the next letter at random .
	 * 
	 */
	public String getRandomName(String startWith, int minlength, int randomlength) {
		String name = startWith;
		String letter;
		if (startWith.equals("")) {
			letter = ""+(char)(97 + (Math.random()*26)); // 97 is the ascii of 'a'.                           
			// Only the appended copy is upper case; letter stays lower case so it can index the
			// table.
			name += letter.toUpperCase();
		} else {
			letter = ""+startWith.charAt(startWith.length()-1);
		}

		// startWith counts toward the length; if it is already long enough the result is zero or
		// negative and no letters are added.
		int length = (int)(minlength + Math.random() * randomlength) - startWith.length();
		int consonants = 0;
		int vowels = 0;

		if (letter.equals("a") || letter.equals("e") || letter.equals("i")
				|| letter.equals("o") || letter.equals("u")) {
			vowels += 1;
		} else {
			consonants += 1;
		}

		int pos = 0;
		int place = 0;
		for (int i = 0; i < length; i++) {
			String prevLetter = letter;
			pos = ((int)prevLetter.charAt(0)) - 97;
			// The previous letter must have at least one recorded successor, or charAt on the
			// empty string throws.
			place = (int)(Math.random() * letterFrequency[pos].length());       
			letter = ""+ letterFrequency[pos].charAt(place);       
			if (letter.equals("a") || letter.equals("e") || letter.equals("i")
					|| letter.equals("o") || letter.equals("u")) {
				vowels += 1;
				consonants = 0;
			} else {
				consonants += 1;
				vowels =0;
			}
			// A letter that would make three consonants or two vowels in a row is dropped, and i--
			// retries the step.
			if (consonants < 3 && vowels < 2) {
				name += letter;
			} else {
				i--;
			}
		}

		// About one name in 40 gets another word appended, and that word can chain further.
		if (Math.random() < .025) {
			name += " "+ getRandomName("",minlength,randomlength);
		}
		return name;
	}

	// words is the source text for the letter transitions.
	String words = "Kingdom End Rolks Drift Queens Space Menelaus Frontier Ceos Buckzoid Teladi Gain Family " +
	"Whi The Vault Xenon Sector Three Worlds Power Circle Antigone Memorial" +
	"Rolks Fate Profit Share Seizewell Family Zein Shareholders Fortune Mines Of Fortune Getsu Fune" +
	"Menelaus Paradise Xenon Sector Cloudbase North West Herrons Nebula The Hole Atreus Clouds" +
	"Spaceweed Drift Greater Profit Thuruks Pride Family Pride Patriarchs Retreat Home Of Opportunity" +
	"Bluish Snout Ringo Moon Honks English Argon Prime The Wall Farnhams Legend Bala Gis Joy Blue Profit" +
	"Rhonkars Fire Rhonkars Clouds Tharkas Sun Chos Defeat Family Tkr Tkrs Deprivation Ghinns Escape" +
	"Hilas Joy Ocean of Fantasy Red Light Home of Light Presidents End Elenas Fortune Olmancketslats Treaty" +
	"Ceos Sprite Family Rhonkar Patriarchs Keep Two Grand Family Njy Njys Deception Family Ryk" +
	"Cloudbase South West Ore Belt Cloudbase South East Split Fire Brennans Triumph Company Pride Thuruks Beard Profit Center Alpha PTNI Headquarters" +
	"Circle Of Labour Xenon Sector Thyns Abyss Emperor Mines Paranid Prime Priest Rings Priests Pity" +
	"Dannas Chance Nopileos Memorial Hatikvahs Faith Aladna Hill Akeelas Beacon Scale Plate Green Nyanas Hideout" +
	"Omicron Lyrae Treasure Chest Black Hole Sun Empires Edge Dukes Domain Emperors Ridge Light of Heart" +
	"Eighteen Billion Xenon Sector Nathans Voyage Wastelands Preachers Void Pontifex Realm Light Water" +
	"Montalaar New Income Ianamus Zura Interworlds Dukes Vision Emperors Wisdom Trinity Sanctum" +
	"Preachers Refuge Shore of Infinity Lucky Planets Rolks Legacy Great Trench Ceos Doubt Bad Debt" +
	"LooManckStrats Legacy Rhys Desire Ministry Of Finance Mi Tons Refuge Unknown Enemy Sector Unknown Enemy Sector" +
	"Family Rhy Moo Kyes Revenge Unknown Enemy Sector Depths Of Silence Dark Waters Reservoir Of Tranquillity" +
	"Barren Shores Priest Refuge Cardinals Domain Sacred Relic Unknown Enemy Sector Unknown Enemy Sector" +
	"Great Reef Spring Of Belief Friars Retreat Pontifex Seclusion";

}
