package stubserver;

/** The stub server's requests for billing (answers unpaid), purchases, records, coupons and share rewards. */
class PayRoutes {

	PayRoutes(StubServer stub) {
	}
}
