package pl.edu.agh.fslab.ner;

/**
 * Resolver shared through {@link FslabNerUtils#getResolver()}.
 */
public interface FileResolver {
}
