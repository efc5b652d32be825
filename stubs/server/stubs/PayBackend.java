package stubs;

/** Placeholder: filled by the backend's own issue. */
final class PayBackend {
	static void install() {
	}
}
