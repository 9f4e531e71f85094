package unnamed;

/**
 * The metadata of a service tile. MetaDataParser walks the document but keeps none of its values.
 */
public final class MetaData {
}
