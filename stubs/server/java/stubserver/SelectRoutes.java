package stubserver;

/** The stub server's requests for the selection tab: channel pages, rankings, categories and search. */
class SelectRoutes {

	SelectRoutes(StubServer stub) {
	}
}
