package stubserver;

/** The stub server's requests for start-up: version check, splash book collect and detail, festival binding, shelf recommendation. */
class StartRoutes {

	StartRoutes(StubServer stub) {
	}
}
