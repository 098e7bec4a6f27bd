/* Stand-in for the Gism attribution SDK's event builders (outside ad SDK): events are plain descriptions. */
package com.gism.sdk;

public class GismEventBuilder {
    public static RegisterEventBuilder onRegisterEvent() {
        return new RegisterEventBuilder();
    }

    public static PayEventBuilder onPayEvent() {
        return new PayEventBuilder();
    }

    public static class Event {
        final String description;

        Event(String description) {
            this.description = description;
        }
    }

    public static class RegisterEventBuilder {
        private boolean success;
        private String type;

        public RegisterEventBuilder isRegisterSuccess(boolean success) {
            this.success = success;
            return this;
        }

        public RegisterEventBuilder registerType(String type) {
            this.type = type;
            return this;
        }

        public Event build() {
            return new Event("register " + type + " " + success);
        }
    }

    public static class PayEventBuilder {
        private boolean success;
        private float amount;

        public PayEventBuilder isPaySuccess(boolean success) {
            this.success = success;
            return this;
        }

        public PayEventBuilder payAmount(float amount) {
            this.amount = amount;
            return this;
        }

        public Event build() {
            return new Event("pay " + amount + " " + success);
        }
    }
}
