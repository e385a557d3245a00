package stubserver;

/** The stub server's requests for the reader: directories, chapters, fonts. */
class ReaderRoutes {

	ReaderRoutes(StubServer stub) {
	}
}
