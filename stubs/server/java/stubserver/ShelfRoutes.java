package stubserver;

/** The stub server's requests for the bookshelf: shelf sync, follow and unfollow, preinstalled books, free benefits. */
class ShelfRoutes {

	ShelfRoutes(StubServer stub) {
	}
}
