package pelmetor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Builds the CRF features of one token from its window of words.
 */
public class Features4Token {

	/**
	 * @param words     window of words: previous ones, the current word in the middle, next ones; "" where there is none
	 * @param basicN    basic names separated by '|'
	 * @param stopWords stop words separated by '|'
	 * @param orderOC   how many neighbours on each side add their features
	 * @return the current word's features separated by one space
	 */
	public static String run(String[] words, String basicN, String stopWords, int orderOC) {
		int current = words.length / 2;
		String[] names = basicN.split("\\|");
		List<String> stops = Arrays.asList(stopWords.split("\\|"));
		List<String> features = wordFeatures(words[current], "", names, stops);
		// Neighbour features carry their distance, "@-1" for the previous word and "@1" for the next.
		for (int d = 1; d <= orderOC; d++) {
			if (current - d >= 0) {
				features.addAll(wordFeatures(words[current - d], "@-" + d, names, stops));
			}
			if (current + d < words.length) {
				features.addAll(wordFeatures(words[current + d], "@" + d, names, stops));
			}
		}
		return String.join(" ", features);
	}

	/**
	 * Features of one word, each followed by suffix. An empty word has none.
	 */
	private static List<String> wordFeatures(String word, String suffix, String[] names, List<String> stops) {
		List<String> f = new ArrayList<>();
		if (word.isEmpty()) {
			return f;
		}
		String lower = word.toLowerCase();
		f.add("W=" + word);
		for (int n = 2; n <= 4; n++) {
			if (word.length() > n) {
				f.add("P" + n + "=" + lower.substring(0, n));
				f.add("S" + n + "=" + lower.substring(lower.length() - n));
			}
		}

		if (word.length() <= 3) {
			f.add("SHORT");
		} else if (word.length() <= 8) {
			f.add("MEDIUM");
		} else {
			f.add("LARGE");
		}

		int capitals = word.length() - word.replaceAll("\\p{Lu}", "").length();
		if (capitals > 0) {
			if (!word.matches(".*\\p{Ll}.*")) {
				f.add("ALLCAP");
			} else if (capitals == 1 && Character.isUpperCase(word.charAt(0))) {
				f.add("FIRSTCAP");
			} else {
				f.add("MIXCAP");
			}
		}
		if (word.matches("\\d+")) {
			f.add("ISDIGIT");
		}
		if (word.matches("\\p{Punct}+")) {
			f.add("PUNTUATIONMARK");
		}

		if (!stops.contains(lower)) {
			for (String name : names) {
				if (!name.isEmpty() && lower.contains(name)) {
					f.add("WB=" + name);
					break;
				}
			}
		}

		for (int i = 0; i < f.size(); i++) {
			f.set(i, f.get(i) + suffix);
		}
		return f;
	}
}
