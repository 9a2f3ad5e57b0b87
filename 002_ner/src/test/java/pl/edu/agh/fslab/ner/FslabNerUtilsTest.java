/*
 * Checks that FslabNerUtils starts with a NerFileResolver and that setResolver changes what
 * getResolver returns. The finally block restores the original resolver for other tests.
 */
package pl.edu.agh.fslab.ner;

import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

import org.junit.jupiter.api.Test;

class FslabNerUtilsTest {

	@Test
	void defaultResolverIsReplacedForEveryLaterCaller() {
		FileResolver original = FslabNerUtils.getResolver();
		assertInstanceOf(NerFileResolver.class, original);

		FileResolver own = new FileResolver() { };
		FslabNerUtils.setResolver(own);
		try {
			assertSame(own, FslabNerUtils.getResolver());
		} finally {
			FslabNerUtils.setResolver(original);
		}
	}
}
