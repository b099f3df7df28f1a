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
 * opcode  command              parameters
 *      0  setEventFlag         I
 *      1  stopMusic            -
 *      2  startTileTransition  I
 *      3  waitSeconds          I
 *      4  waitFrames           I
 *      5  getValue             I -> int
 *      6  setBlackout          I
 *      7  setScene             I
 *      8  openPage             I
 *      9  clear                -
 *     10  startTransition      I
 *     11  getText              S I -> String (dropped)
 *     12  holdScript           -
 *     13  showDialog           I I I I S I S
 *     14  showMessageBox       S
 *     15  showChoices          S S S
 *     16  showChoices          S S S S
 *     17  showChoices          S S S S S
 *     18  getChoice            - -> int
 *     19  setIndex             I
 *     20  loadMap              S
 *     21  panCamera            I I
 *     22  blockTile            I I
 *     23  freeTile             I I
 *     24  addObject            S I I
 *     25  removeObject         I I
 *     26  addActor             I I I I
 *     27  removeSprite         I I I I
 *     28  blockArea            I I I I
 *     29  freeArea             I I I I
 *     30  getMapId             - -> int
 *     31  setCamera            I I
 *     32  walkTo               I I I I I I I
 *     33  walk                 I I I I I I I
 *     34  fillArea             I I I I
 *     35  setHeroMotion        I I I I
 *     36  setSpriteState       I I I I
 *     37  turn                 I I I I I
 *     38  place                I I I I I I
 *     39  setStepSize          I I I I I
 *     40  setCharClass         I I I I I
 *     41  setFlag              I
 *     42  setBright            I
 *     43  setLock              I
 *     44  setHidden            I
 *     45  setScroll            I I
 *     46  setOpacity           I I
 *     47  setMemberLevel       I I
 *     48  setShift             I I
 *     49  removeObject         I I I
 *     50  setFlying            I
 *     51  setMirror            I
 *     52  attachScript         I I I S
 *     53  openChest            I I I
 *     54  openDialog           I
 *     55  resetTile            I I
 *     56  beginBattle          -
 *     57  setupBattle          I I I I I
 *     58  loadPicture          S
 *     59  releasePicture       -
 *     60  showPicture          I I
 *     61  loadEffect           S
 *     62  stopEffect           -
 *     63  playEffect           I I I I
 *     64  showTitle            I I S
 *     65  getFlag              I -> int
 *     66  markFlag             I I
 *     67  showConfirmBox       S
 *     68  addMission           I S S
 *     69  removeMission        I
 *     70  getMissionStatus     I -> int
 *     71  setMissionStatus     I I
 *     72  lacksGoods           I I -> int
 *     73  takeGoods            I I
 *     74  getItemCount         I -> int
 *     75  addMember            I I
 *     76  getFirstMemberId     - -> int
 *     77  setWhiteout          I
 *     78  setShake             I
 *     79  setDepth             I
 *     80  setTint              I
 *     81  getMode              - -> int
 *     82  requestSms           I
 *     83  getSmsState          - -> int
 *     84  isPaid               I -> int
 *     85  setLetterbox         I
 *   1000  END                  -            state 1
 *   1001  JMP                  a            go to a
 *   1002  JZ                   a            go to a if the last result is 0
 *   1003  JNZ                  a            go to a if the last result is not 0
 *   1004  JNE                  I a          go to a if the last result is not values[I]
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
	public void runTileScript(Tile tile) {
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
		case 1: handler.stopMusic(); break;
		case 2: handler.startTileTransition(i(t)); break;
		case 3: handler.waitSeconds(i(t)); break;
		case 4: handler.waitFrames(i(t)); break;
		case 5: result = handler.getValue(i(t)); break;
		case 6: handler.setBlackout(i(t)); break;
		case 7: handler.setScene(i(t)); break;
		case 8: handler.openPage(i(t)); break;
		case 9: handler.clear(); break;
		case 10: handler.startTransition(i(t)); break;
		case 11: handler.getText(s(t), i(t)); break;
		case 12: handler.holdScript(); break;
		case 13: handler.showDialog(i(t), i(t), i(t), i(t), s(t), i(t), s(t)); break;
		case 14: handler.showMessageBox(s(t)); break;
		case 15: handler.showChoices(s(t), s(t), s(t)); break;
		case 16: handler.showChoices(s(t), s(t), s(t), s(t)); break;
		case 17: handler.showChoices(s(t), s(t), s(t), s(t), s(t)); break;
		case 18: result = handler.getChoice(); break;
		case 19: handler.setIndex(i(t)); break;
		case 20: handler.loadMap(s(t)); break;
		case 21: handler.panCamera(i(t), i(t)); break;
		case 22: handler.blockTile(i(t), i(t)); break;
		case 23: handler.freeTile(i(t), i(t)); break;
		case 24: handler.addObject(s(t), i(t), i(t)); break;
		case 25: handler.removeObject(i(t), i(t)); break;
		case 26: handler.addActor(i(t), i(t), i(t), i(t)); break;
		case 27: handler.removeSprite(i(t), i(t), i(t), i(t)); break;
		case 28: handler.blockArea(i(t), i(t), i(t), i(t)); break;
		case 29: handler.freeArea(i(t), i(t), i(t), i(t)); break;
		case 30: result = handler.getMapId(); break;
		case 31: handler.setCamera(i(t), i(t)); break;
		case 32: handler.walkTo(i(t), i(t), i(t), i(t), i(t), i(t), i(t)); break;
		case 33: handler.walk(i(t), i(t), i(t), i(t), i(t), i(t), i(t)); break;
		case 34: handler.fillArea(i(t), i(t), i(t), i(t)); break;
		case 35: handler.setHeroMotion(i(t), i(t), i(t), i(t)); break;
		case 36: handler.setSpriteState(i(t), i(t), i(t), i(t)); break;
		case 37: handler.turn(i(t), i(t), i(t), i(t), i(t)); break;
		case 38: handler.place(i(t), i(t), i(t), i(t), i(t), i(t)); break;
		case 39: handler.setStepSize(i(t), i(t), i(t), i(t), i(t)); break;
		case 40: handler.setCharClass(i(t), i(t), i(t), i(t), i(t)); break;
		case 41: handler.setFlag(i(t)); break;
		case 42: handler.setBright(i(t)); break;
		case 43: handler.setLock(i(t)); break;
		case 44: handler.setHidden(i(t)); break;
		case 45: handler.setScroll(i(t), i(t)); break;
		case 46: handler.setOpacity(i(t), i(t)); break;
		case 47: handler.setMemberLevel(i(t), i(t)); break;
		case 48: handler.setShift(i(t), i(t)); break;
		case 49: handler.removeObject(i(t), i(t), i(t)); break;
		case 50: handler.setFlying(i(t)); break;
		case 51: handler.setMirror(i(t)); break;
		case 52: handler.attachScript(i(t), i(t), i(t), s(t)); break;
		case 53: handler.openChest(i(t), i(t), i(t)); break;
		case 54: handler.openDialog(i(t)); break;
		case 55: handler.resetTile(i(t), i(t)); break;
		case 56: handler.beginBattle(); break;
		case 57: handler.setupBattle(i(t), i(t), i(t), i(t), i(t)); break;
		case 58: handler.loadPicture(s(t)); break;
		case 59: handler.releasePicture(); break;
		case 60: handler.showPicture(i(t), i(t)); break;
		case 61: handler.loadEffect(s(t)); break;
		case 62: handler.stopEffect(); break;
		case 63: handler.playEffect(i(t), i(t), i(t), i(t)); break;
		case 64: handler.showTitle(i(t), i(t), s(t)); break;
		case 65: result = handler.getFlag(i(t)); break;
		case 66: handler.markFlag(i(t), i(t)); break;
		case 67: handler.showConfirmBox(s(t)); break;
		case 68: handler.addMission(i(t), s(t), s(t)); break;
		case 69: handler.removeMission(i(t)); break;
		case 70: result = handler.getMissionStatus(i(t)); break;
		case 71: handler.setMissionStatus(i(t), i(t)); break;
		case 72: result = handler.lacksGoods(i(t), i(t)); break;
		case 73: handler.takeGoods(i(t), i(t)); break;
		case 74: result = handler.getItemCount(i(t)); break;
		case 75: handler.addMember(i(t), i(t)); break;
		case 76: result = handler.getFirstMemberId(); break;
		case 77: handler.setWhiteout(i(t)); break;
		case 78: handler.setShake(i(t)); break;
		case 79: handler.setDepth(i(t)); break;
		case 80: handler.setTint(i(t)); break;
		case 81: result = handler.getMode(); break;
		case 82: handler.requestSms(i(t)); break;
		case 83: result = handler.getSmsState(); break;
		case 84: result = handler.isPaid(i(t)); break;
		case 85: handler.setLetterbox(i(t)); break;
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
