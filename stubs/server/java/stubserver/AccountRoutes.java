package stubserver;

/** The stub server's requests for accounts: register, login, codes, password reset, personal centre, messages, feedback. */
class AccountRoutes {

	AccountRoutes(StubServer stub) {
	}
}
