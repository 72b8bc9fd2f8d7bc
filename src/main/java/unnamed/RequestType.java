/*
 * Chooses between POST and GET for HttpFacade calls; MessageSender uses Post.
 */
package unnamed;

/** HTTP method of a HttpFacade request. */
public enum RequestType {
	Post, Get
}
