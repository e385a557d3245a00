package stubserver;

/** The stub server's requests for book detail, comments, rewards, votes and fans. */
class BookRoutes {

	BookRoutes(StubServer stub) {
	}
}
