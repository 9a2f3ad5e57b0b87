/*
 * Checks the exact feature string that Features4Token.run builds for the middle word of a
 * three-word window, how stop words block the basic-name feature, and how the order argument adds
 * neighbour features with a distance suffix. Each case compares the whole space-joined string, so
 * the order in which features are added matters.
 */
package pelmetor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

class Features4TokenTest {

	/**
	 * "but" is in both BASIC and STOP, so one word can test the stop-word check against the
	 * substring match.
	 */
	private static final String BASIC = "meth|benz|but";
	private static final String STOP = "the|but";

	@Test
	void wordFeatures() {
		// "Benzene" has seven characters, so it gets every prefix and suffix up to four and
		// MEDIUM. Its only capital is at index 0, which gives FIRSTCAP, and its lowercase form
		// contains "benz".
		assertEquals("W=Benzene P2=be S2=ne P3=ben S3=ene P4=benz S4=zene MEDIUM FIRSTCAP WB=benz",
				Features4Token.run(new String[]{"", "Benzene", ""}, BASIC, STOP, 1));
		assertEquals("W=DMSO P2=dm S2=so P3=dms S3=mso MEDIUM ALLCAP",
				Features4Token.run(new String[]{"", "DMSO", ""}, BASIC, STOP, 1));
		assertEquals("W=dimethylsulfoxide P2=di S2=de P3=dim S3=ide P4=dime S4=xide LARGE WB=meth",
				Features4Token.run(new String[]{"", "dimethylsulfoxide", ""}, BASIC, STOP, 1));
		assertEquals("W=NaCl P2=na S2=cl P3=nac S3=acl MEDIUM MIXCAP",
				Features4Token.run(new String[]{"", "NaCl", ""}, BASIC, STOP, 1));
		// A two-character word is not longer than 2, so it gets no prefix or suffix features at
		// all.
		assertEquals("W=42 SHORT ISDIGIT", Features4Token.run(new String[]{"", "42", ""}, BASIC, STOP, 1));
		assertEquals("W=). SHORT PUNTUATIONMARK", Features4Token.run(new String[]{"", ").", ""}, BASIC, STOP, 1));
	}

	@Test
	void stopWordsGetNoBasicName() {
		// The lowercase word is a stop word, so no WB feature is added, even though it contains
		// the basic name "but".
		assertEquals("W=but P2=bu S2=ut SHORT", Features4Token.run(new String[]{"", "but", ""}, BASIC, STOP, 1));
		assertEquals("W=butane P2=bu S2=ne P3=but S3=ane P4=buta S4=tane MEDIUM WB=but",
				Features4Token.run(new String[]{"", "butane", ""}, BASIC, STOP, 1));
	}

	@Test
	void neighboursWithinOrderAddMarkedFeatures() {
		// With order 1 the two outer words add features marked @-1 and @1 after the middle word's
		// own features. Order 0 adds none, and an empty neighbour adds nothing.
		String[] words = {"The", "ethanol", "42"};
		assertEquals("W=ethanol P2=et S2=ol P3=eth S3=nol P4=etha S4=anol MEDIUM"
						+ " W=The@-1 P2=th@-1 S2=he@-1 SHORT@-1 FIRSTCAP@-1 W=42@1 SHORT@1 ISDIGIT@1",
				Features4Token.run(words, BASIC, STOP, 1));
		assertEquals("W=ethanol P2=et S2=ol P3=eth S3=nol P4=etha S4=anol MEDIUM",
				Features4Token.run(words, BASIC, STOP, 0));
		assertEquals("W=ethanol P2=et S2=ol P3=eth S3=nol P4=etha S4=anol MEDIUM W=The@-1 P2=th@-1 S2=he@-1 SHORT@-1 FIRSTCAP@-1",
				Features4Token.run(new String[]{"The", "ethanol", ""}, BASIC, STOP, 1));
	}
}
