// Stand-in for the app's Volley fork's ParseError: a reply that could not be parsed.
package volley;

public class ParseError extends VolleyError {

    public ParseError(Throwable cause) {
        super(cause);
    }
}
