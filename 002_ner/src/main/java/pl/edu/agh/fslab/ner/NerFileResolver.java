package pl.edu.agh.fslab.ner;

/**
 * Default resolver that {@link FslabNerUtils} starts with.
 */
public interface NerFileResolver extends FileResolver {
}
