/*
 * Single-method callback run once the reward has been granted.
 */
package fenratro.manhua21;

/*激励视频看完后的回调*/
public interface MyInterface {
    void sayYourName();
}
