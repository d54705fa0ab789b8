package unnamed;

/** The reward event of a rewarded ad: what was earned and whether the video was watched to the end. */
public class RewardBuilder {
    private Object reward;
    /**
     * Starts true; only markIncomplete changes it, and nothing sets it back.
     */
    private boolean completed = true;

    public RewardBuilder setReward(Object reward) {
        this.reward = reward;
        return this;
    }

    /**
     * Same as setReward: it returns this builder, not a new object.
     */
    public RewardBuilder build(Object reward) {
        return setReward(reward);
    }

    public void markIncomplete() {
        completed = false;
    }

    public Object getReward() {
        return reward;
    }

    public boolean isCompleted() {
        return completed;
    }
}
