// Stand-in for the obfuscated type d4.m_2 that app.dispatch.MultiTaskHandler uses: a task.
package d4;

public class m_2 {
}
