package app.weather.data;

/**
 * Base of the response parsers.
 */
public class BaseParser {
}
