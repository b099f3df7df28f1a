package unnamed;

import midlet.GameMIDlet;

/**
 * The script interpreter. A script is a DataTable read from a .sd file: values is the int pool,
 * names the String pool and shorts the code; count is the program counter.
 *
 * State: 1 idle, 2 a command waits (it called switchState(2); whoever ends the wait sets 3),
 * 3 run/resume. tick runs commands while the state is 3, until a command sets another state or
 * the script ends (state 1).
 *
 * Code: one short opcode, then one short per parameter. An int parameter (I) is an index into
 * values, a String parameter (S) an index into names. Opcodes 0..85 call the ActionHandler method
 * of that index in its declaration order; a command marked "-> int" keeps its result as the last
 * result for the jumps below. Jump targets are indices into shorts, written as the short itself.
 *
 * opcode  command          parameters
 *      0  setEventFlag     I
 *      1  stepFlag         -
 *      2  setSpeed         I
 *      3  setVolume        I
 *      4  setTimer         I
 *      5  getCount         I -> int
 *      6  setAlpha         I
 *      7  setWidth         I
 *      8  setLayer         I
 *      9  clear            -
 *     10  setHeight        I
 *     11  getText          S I -> String (dropped)
 *     12  holdScript       -
 *     13  showDialog       I I I I S I S
 *     14  addLine          S
 *     15  addEntry         S S S
 *     16  addEntry4        S S S S
 *     17  addEntry5        S S S S S
 *     18  getIndex         - -> int
 *     19  setIndex         I
 *     20  setName          S
 *     21  setPosition      I I
 *     22  setSize          I I
 *     23  setOffset        I I
 *     24  addNamed         S I I
 *     25  setPivot         I I
 *     26  fillRect         I I I I
 *     27  removeSprite     I I I I
 *     28  drawLine         I I I I
 *     29  drawBox          I I I I
 *     30  getTotal         - -> int
 *     31  setCell          I I
 *     32  drawSprite       I I I I I I I
 *     33  drawFrame        I I I I I I I
 *     34  fillArea         I I I I
 *     35  drawImage        I I I I
 *     36  drawOval         I I I I
 *     37  drawTile         I I I I I
 *     38  drawTile         I I I I I I
 *     39  drawGrid         I I I I I
 *     40  drawPoly         I I I I I
 *     41  setFlag          I
 *     42  setBright        I
 *     43  setLock          I
 *     44  setHidden        I
 *     45  setScroll        I I
 *     46  setOpacity       I I
 *     47  setRotation      I I
 *     48  setShift         I I
 *     49  setCombo         I I I
 *     50  setBlink         I
 *     51  setMirror        I
 *     52  addLabel         I I I S
 *     53  setFill          I I I
 *     54  setRepeat        I
 *     55  setSpacing       I I
 *     56  beginBattle      -
 *     57  setupBattle      I I I I I
 *     58  setCaption       S
 *     59  resume           -
 *     60  setBorder        I I
 *     61  setTitle         S
 *     62  stop             -
 *     63  drawArc          I I I I
 *     64  addFrom          I I S
 *     65  getLength        I -> int
 *     66  markFlag         I I
 *     67  setFont          S
 *     68  addPair          I S S
 *     69  setTheme         I
 *     70  getLevel         I -> int
 *     71  setLimit         I I
 *     72  getScore         I I -> int
 *     73  drawBar          I I
 *     74  getItemCount     I -> int
 *     75  setMargin        I I
 *     76  getFirstEntryId  - -> int
 *     77  setTempo         I
 *     78  setPan           I
 *     79  setDepth         I
 *     80  setTint          I
 *     81  getMode          - -> int
 *     82  requestSms       I
 *     83  getSmsState      - -> int
 *     84  isPaid           I -> int
 *     85  setGain          I
 *   1000  END              -            state 1
 *   1001  JMP              a            go to a
 *   1002  JZ               a            go to a if the last result is 0
 *   1003  JNZ              a            go to a if the last result is not 0
 *   1004  JNE              I a          go to a if the last result is not values[I]
 */
public class StateMachine {

	private static final int END = 1000;
	private static final int JMP = 1001;
	private static final int JZ = 1002;
	private static final int JNZ = 1003;
	private static final int JNE = 1004;

	public DataTable current;
	private ActionHandler handler;
	private int state = 1;
	private int result;

	public StateMachine(ActionHandler handler) {
		this.handler = handler;
	}

	public DataTable loadScript(String path) {
		return ResourceLoader.loadScript(path);
	}

	/**
	 * Makes the table current from its start; it runs once the state is set to 3.
	 */
	public void runScript(DataTable table) {
		current = table;
		table.count = 0;
	}

	public void goScript(String path) {
		runScript(loadScript(path));
	}

	public int getState() {
		return state;
	}

	public void switchState(int state) {
		this.state = state;
	}

	/**
	 * Runs the script of the map object the hero walked into. Only an idle machine takes it, so a
	 * script that moves the hero is not cut off by the objects on the way; in the push-box scene 32
	 * the hero walks while the script that set the scene waits, and a machine waiting there takes it
	 * too.
	 */
	public void changeState(Tile tile) {
		if (tile == null || tile.script == null || state != 1 && !(state == 2 && GameMIDlet.instance.gamescreen.scene == 32))
			return;
		goScript(tile.script);
		state = 3;
	}

	public void tick(DataTable t) {
		while (state == 3) {
			if (t == null || t.shorts == null || t.count >= t.shorts.length) {
				state = 1;
				return;
			}
			int op = t.shorts[t.count++];
			switch (op) {
		case 0: handler.setEventFlag(i(t)); break;
		case 1: handler.stepFlag(); break;
		case 2: handler.setSpeed(i(t)); break;
		case 3: handler.setVolume(i(t)); break;
		case 4: handler.setTimer(i(t)); break;
		case 5: result = handler.getCount(i(t)); break;
		case 6: handler.setAlpha(i(t)); break;
		case 7: handler.setWidth(i(t)); break;
		case 8: handler.setLayer(i(t)); break;
		case 9: handler.clear(); break;
		case 10: handler.setHeight(i(t)); break;
		case 11: handler.getText(s(t), i(t)); break;
		case 12: handler.holdScript(); break;
		case 13: handler.showDialog(i(t), i(t), i(t), i(t), s(t), i(t), s(t)); break;
		case 14: handler.addLine(s(t)); break;
		case 15: handler.addEntry(s(t), s(t), s(t)); break;
		case 16: handler.addEntry4(s(t), s(t), s(t), s(t)); break;
		case 17: handler.addEntry5(s(t), s(t), s(t), s(t), s(t)); break;
		case 18: result = handler.getIndex(); break;
		case 19: handler.setIndex(i(t)); break;
		case 20: handler.setName(s(t)); break;
		case 21: handler.setPosition(i(t), i(t)); break;
		case 22: handler.setSize(i(t), i(t)); break;
		case 23: handler.setOffset(i(t), i(t)); break;
		case 24: handler.addNamed(s(t), i(t), i(t)); break;
		case 25: handler.setPivot(i(t), i(t)); break;
		case 26: handler.fillRect(i(t), i(t), i(t), i(t)); break;
		case 27: handler.removeSprite(i(t), i(t), i(t), i(t)); break;
		case 28: handler.drawLine(i(t), i(t), i(t), i(t)); break;
		case 29: handler.drawBox(i(t), i(t), i(t), i(t)); break;
		case 30: result = handler.getTotal(); break;
		case 31: handler.setCell(i(t), i(t)); break;
		case 32: handler.drawSprite(i(t), i(t), i(t), i(t), i(t), i(t), i(t)); break;
		case 33: handler.drawFrame(i(t), i(t), i(t), i(t), i(t), i(t), i(t)); break;
		case 34: handler.fillArea(i(t), i(t), i(t), i(t)); break;
		case 35: handler.drawImage(i(t), i(t), i(t), i(t)); break;
		case 36: handler.drawOval(i(t), i(t), i(t), i(t)); break;
		case 37: handler.drawTile(i(t), i(t), i(t), i(t), i(t)); break;
		case 38: handler.drawTile(i(t), i(t), i(t), i(t), i(t), i(t)); break;
		case 39: handler.drawGrid(i(t), i(t), i(t), i(t), i(t)); break;
		case 40: handler.drawPoly(i(t), i(t), i(t), i(t), i(t)); break;
		case 41: handler.setFlag(i(t)); break;
		case 42: handler.setBright(i(t)); break;
		case 43: handler.setLock(i(t)); break;
		case 44: handler.setHidden(i(t)); break;
		case 45: handler.setScroll(i(t), i(t)); break;
		case 46: handler.setOpacity(i(t), i(t)); break;
		case 47: handler.setRotation(i(t), i(t)); break;
		case 48: handler.setShift(i(t), i(t)); break;
		case 49: handler.setCombo(i(t), i(t), i(t)); break;
		case 50: handler.setBlink(i(t)); break;
		case 51: handler.setMirror(i(t)); break;
		case 52: handler.addLabel(i(t), i(t), i(t), s(t)); break;
		case 53: handler.setFill(i(t), i(t), i(t)); break;
		case 54: handler.setRepeat(i(t)); break;
		case 55: handler.setSpacing(i(t), i(t)); break;
		case 56: handler.beginBattle(); break;
		case 57: handler.setupBattle(i(t), i(t), i(t), i(t), i(t)); break;
		case 58: handler.setCaption(s(t)); break;
		case 59: handler.resume(); break;
		case 60: handler.setBorder(i(t), i(t)); break;
		case 61: handler.setTitle(s(t)); break;
		case 62: handler.stop(); break;
		case 63: handler.drawArc(i(t), i(t), i(t), i(t)); break;
		case 64: handler.addFrom(i(t), i(t), s(t)); break;
		case 65: result = handler.getLength(i(t)); break;
		case 66: handler.markFlag(i(t), i(t)); break;
		case 67: handler.setFont(s(t)); break;
		case 68: handler.addPair(i(t), s(t), s(t)); break;
		case 69: handler.setTheme(i(t)); break;
		case 70: result = handler.getLevel(i(t)); break;
		case 71: handler.setLimit(i(t), i(t)); break;
		case 72: result = handler.getScore(i(t), i(t)); break;
		case 73: handler.drawBar(i(t), i(t)); break;
		case 74: result = handler.getItemCount(i(t)); break;
		case 75: handler.setMargin(i(t), i(t)); break;
		case 76: result = handler.getFirstEntryId(); break;
		case 77: handler.setTempo(i(t)); break;
		case 78: handler.setPan(i(t)); break;
		case 79: handler.setDepth(i(t)); break;
		case 80: handler.setTint(i(t)); break;
		case 81: result = handler.getMode(); break;
		case 82: handler.requestSms(i(t)); break;
		case 83: result = handler.getSmsState(); break;
		case 84: result = handler.isPaid(i(t)); break;
		case 85: handler.setGain(i(t)); break;
		case END: t.count = t.shorts.length; state = 1; break;
		case JMP: t.count = t.shorts[t.count]; break;
		case JZ: jump(t, result == 0); break;
		case JNZ: jump(t, result != 0); break;
		case JNE: jump(t, result != i(t)); break;
		default:
			System.out.println("StateMachine: unknown opcode " + op);
			state = 1;
			break;
			}
		}
	}

	private void jump(DataTable t, boolean taken) {
		int target = t.shorts[t.count++];
		if (taken)
			t.count = target;
	}

	private int i(DataTable t) {
		return t.values[t.shorts[t.count++]];
	}

	private String s(DataTable t) {
		return t.names[t.shorts[t.count++]];
	}
}
