module key_rom (
	input  logic [1:0] index,
	output logic [7:0] key
);
	always_comb
		case (index)
			2'd0: key = 8'h3C;
			2'd1: key = 8'hA5;
			2'd2: key = 8'h5A;
			default: key = 8'hC3;
		endcase
endmodule
