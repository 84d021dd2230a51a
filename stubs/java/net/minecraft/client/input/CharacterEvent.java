package net.minecraft.client.input;

/**
 * Stand-in for Minecraft's CharacterEvent: one typed character.
 */
public record CharacterEvent(int codepoint) {

    public String codepointAsString() {
        return Character.toString(codepoint);
    }

    /** As in chat: no section sign and no control character. */
    public boolean isAllowedChatCharacter() {
        return codepoint != '\u00a7' && codepoint >= ' ' && codepoint != 127;
    }
}
