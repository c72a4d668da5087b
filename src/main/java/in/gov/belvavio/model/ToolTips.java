/*
 * Carries three strings, a choice, numbers and a percentage, as a plain bean with one getter and
 * setter each. Nothing here checks or converts them, so numeric-looking values stay strings.
 */
package in.gov.belvavio.model;

public class ToolTips {
    private String choice;
    private String numbers;
    private String percentage;

    public String getChoice() {
        return choice;
    }

    public void setChoice(String choice) {
        this.choice = choice;
    }

    public String getNumbers() {
        return numbers;
    }

    public void setNumbers(String numbers) {
        this.numbers = numbers;
    }

    public String getPercentage() {
        return percentage;
    }

    public void setPercentage(String percentage) {
        this.percentage = percentage;
    }
}
